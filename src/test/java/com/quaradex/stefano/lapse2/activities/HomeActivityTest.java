/*
 * Checks HomeActivity's three ways out under Robolectric: a screen tap that works only after the
 * fade-in and opens the story, the settings icon that opens the options, and back that asks before
 * finishing. Each test starts with Host.start and TIME at 800, then shows the activity so views
 * that play only while visible behave as on a device.
 */
package com.quaradex.stefano.lapse2.activities;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.quaradex.stefano.lapse2.Host;
import com.quaradex.stefano.lapse2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private Application app;

    @Before
    public void setUp() {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        // Two years and a bit have passed in the story
        app.getSharedPreferences("SharedPref", Context.MODE_PRIVATE).edit().putInt("TIME", 800).commit();
    }

    @Test
    public void showsTheYearThenATapAfterTheFadeInOpensTheStory() {
        HomeActivity home = Host.show(Robolectric.buildActivity(HomeActivity.class).setup().get());
        home.findViewById(R.id.screen).performClick();
        assertNull("no tap before the fade-in", shadowOf(app).getNextStartedActivity());

        // Six seconds of clock cover the fade-in; the year then reads 1568 for TIME 800, and a tap
        // starts StoryActivity and finishes home.
        Host.run(6000);
        assertEquals("1568", ((TextView) home.findViewById(R.id.year_count)).getText().toString());
        home.findViewById(R.id.screen).performClick();
        Intent story = shadowOf(app).getNextStartedActivity();
        assertEquals(StoryActivity.class.getName(), story.getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void settingsIconOpensTheSettingsPage() {
        HomeActivity home = Host.show(Robolectric.buildActivity(HomeActivity.class).setup().get());
        home.findViewById(R.id.settings_icon).performClick();
        Intent options = shadowOf(app).getNextStartedActivity();
        assertEquals(OptionActivity.class.getName(), options.getComponent().getClassName());
        // The page travels as the string "0", not an int.
        assertEquals("0", options.getStringExtra("page"));
    }

    @Test
    public void backAsksBeforeLeaving() {
        HomeActivity home = Host.show(Robolectric.buildActivity(HomeActivity.class).setup().get());
        home.getOnBackPressedDispatcher().onBackPressed();
        // The latest dialog is the exit question; nothing finishes until a button is pressed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.want_to_exit), shadowOf(dialog).getMessage().toString());
        assertFalse(home.isFinishing());
        // Negative only dismisses; the looper is idled so posted work runs before the check.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.isFinishing());
        // A second back shows a new dialog, whose positive button finishes home.
        home.getOnBackPressedDispatcher().onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }
}
