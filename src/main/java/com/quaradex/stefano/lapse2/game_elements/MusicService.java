/*
 * Owns at most one MediaPlayer at a time: play releases the old one before creating the next, stop
 * releases it, and pause keeps it so resume continues where it left off. currentSong survives
 * stop, so resume can rebuild the player for the last song. Starting the service plays the main
 * theme only when nothing is playing; bound clients reach this same instance through
 * MusicBinder.getService.
 */
package com.quaradex.stefano.lapse2.game_elements;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.quaradex.stefano.lapse2.R;

/**
 * Background music. Bound by the story screen to switch songs; once started it plays the main
 * theme. Every song loops until stopped.
 */
public class MusicService extends Service {

    private final IBinder binder = new MusicBinder();
    private MediaPlayer player;
    private int currentSong;

    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!isPlaying()) {
            play(R.raw.main_theme_sand);
        }
        // With START_NOT_STICKY, the system does not restart the service after killing it.
        return START_NOT_STICKY;
    }

    public void play(int song) {
        stop();
        currentSong = song;
        // currentSong is set before create, so even when create gives null and nothing plays,
        // resume tries that song again.
        player = MediaPlayer.create(this, song);
        if (player != null) {
            player.setLooping(true);
            player.start();
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
            player.release();
            // Clearing the field lets resume and isPlaying see that no player exists.
            player = null;
        }
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
        }
    }

    /**
     * Goes on with the current song, or starts it (the main theme when none was played yet).
     */
    public void resume() {
        if (player == null) {
            // After stop the player is null and the song starts over from the beginning; after
            // pause it continues from its position.
            play(currentSong != 0 ? currentSong : R.raw.main_theme_sand);
        } else if (!player.isPlaying()) {
            player.start();
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public int getCurrentSong() {
        return currentSong;
    }

    @Override
    public void onDestroy() {
        // Releases the player so it does not outlive the service.
        stop();
        super.onDestroy();
    }
}
