/*
 * Test-only setup for the Robolectric tests: start is called first in each setUp, before
 * activities are built, and show and run then make a built activity visible and move the main
 * looper's clock forward.
 */
package com.quaradex.stefano.lapse2;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.quaradex.stefano.lapse2.game_elements.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that a device does and Robolectric doesn't: sounds that can be prepared, the
 * music service behind bindService, and a clock that runs.
 */
public final class Host {

    private Host() {
    }

    /**
     * Makes every sound playable, an hour long so that the looping themes queue few events, and hands
     * the real MusicService to bindService.
     */
    public static ServiceController<MusicService> start() {
        // Every data source reports a 3,600,000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<MusicService> music = Robolectric.buildService(MusicService.class).create();
        // Any bindService for MusicService gets this instance's binder, so the activity under test
        // talks to it directly.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), music.get().onBind(null));
        return music;
    }

    /**
     * Shows the activity's window as a device does once the activity is visible (Robolectric's
     * legacy graphics leave it hidden, so views that play only while shown, as Lottie's, wait).
     */
    public static <T extends Activity> T show(T activity) {
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        // Idled so work posted by the visibility change runs before the caller checks the
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Runs the main looper's clock on, letting background work (Lottie's loading) catch up.
     */
    public static void run(long millis) {
        // Advances in 50 ms steps so timers posted along the way fire in order; 6000 ms is 120
        // steps.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and goes on with the next step.
                Thread.currentThread().interrupt();
            }
        }
    }
}
