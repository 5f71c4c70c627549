/*
 * Exercises OptionActivity under Robolectric through clicks and the SharedPref values they leave.
 * The string extra page picks the screen: 0 holds the sound toggles, language, info and reset, 1
 * the effects and shop, 2 storyline, characters and records. Each open builds a fresh instance, so
 * state passes between two openings only through preferences and what GoalStore saves.
 */
package com.quaradex.stefano.lapse2.activities;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quaradex.stefano.lapse2.Host;
import com.quaradex.stefano.lapse2.R;
import com.quaradex.stefano.lapse2.utilities.LocaleHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import app.story.Effect;
import app.story.GameState;
import app.story.GoalStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OptionActivityTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
    }

    /**
     * Built and resumed on the given page; every call makes a separate activity.
     */
    private OptionActivity open(String page) {
        Intent intent = new Intent(app, OptionActivity.class).putExtra("page", page);
        return Robolectric.buildActivity(OptionActivity.class, intent).setup().get();
    }

    /**
     * Reads a TextView's text by id under any root, so dialog and activity views go through one
     * helper.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void soundTogglesAreKept() {
        // For each key, a click in one instance stores false, a second instance opens with that
        // text in the disabled colour, and a click there stores true again, so each opening reads
        // the toggle from preferences.
        int disabled = app.getColor(R.color.option_text_disabled);
        String[] keys = {"MUSIC", "EFFECTS", "VOICES"};
        int[] views = {R.id.music_view, R.id.effects_view, R.id.voices_view};
        int[] texts = {R.id.music_text, R.id.effects_text, R.id.voices_text};
        for (int i = 0; i < keys.length; i++) {
            open("0").findViewById(views[i]).performClick();
            assertFalse(keys[i], prefs.getBoolean(keys[i], true));
            OptionActivity again = open("0");
            assertEquals(keys[i], disabled, ((TextView) again.findViewById(texts[i])).getCurrentTextColor());
            again.findViewById(views[i]).performClick();
            assertTrue(keys[i], prefs.getBoolean(keys[i], false));
        }
    }

    @Test
    public void choosingALanguageRestartsTheAppInIt() {
        OptionActivity options = open("0");
        // The spinner's initial selection reached the listener during setup: skipped, no restart.
        assertNull(shadowOf(app).getNextStartedActivity());
        ((Spinner) options.findViewById(R.id.language_spinner)).setSelection(1);
        // Idled so the selection's listener call, and the restart it causes, are delivered.
        shadowOf(Looper.getMainLooper()).idle();

        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(options.isFinishing());
        // wrap falls back to en only without a stored choice, so reading the it prefix proves
        // entry 1 was stored.
        assertEquals("it", LocaleHelper.wrap(app, "en").getString(R.string.prefix));
    }

    @Test
    public void storylineDialogListsTheGoalsAndCloses() {
        // Page 2 holds the storyline entry; the dialog checked is the latest one shown.
        open("2").findViewById(R.id.storyline_touch).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Five goals are listed with nothing saved beforehand.
        assertEquals(5, ((ListView) dialog.findViewById(R.id.goal_list)).getAdapter().getCount());
        // The close button dismisses at once, as InfoDialog.open wires it.
        dialog.findViewById(R.id.close_button).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void charactersDialogNamesOnlyUnlockedCharacters() {
        // Only CHAR_1 is set, so slot 00 shows the unknown name and slot 01 the character's.
        prefs.edit().putBoolean("CHAR_1", true).commit();
        open("2").findViewById(R.id.characters_touch).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.unknown_character), text(dialog.getWindow().getDecorView(), R.id.character_text_00));
        assertEquals(app.getString(R.string.character_01), text(dialog.getWindow().getDecorView(), R.id.character_text_01));
    }

    @Test
    public void infoButtonOpensTheInfoDialog() {
        open("0").findViewById(R.id.info_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.info_text));
    }

    @Test
    public void effectsPageListsHeldEffects() {
        // Effects 3 and 10 saved in that order fill the first two slots with their titles; the
        // third slot and the empty note stay GONE.
        ArrayList<Effect> effects = new ArrayList<>();
        effects.add(new Effect(3));
        effects.add(new Effect(10));
        new GoalStore(app).save("MyEffects", effects);
        OptionActivity options = open("1");
        assertEquals(View.VISIBLE, options.findViewById(R.id.view_effect_0).getVisibility());
        assertEquals(View.VISIBLE, options.findViewById(R.id.view_effect_1).getVisibility());
        assertEquals(app.getString(R.string.effect_temple_title), text(options.getWindow().getDecorView(), R.id.titleEffect0));
        assertEquals(app.getString(R.string.effect_key_title), text(options.getWindow().getDecorView(), R.id.titleEffect1));
        assertEquals(View.GONE, options.findViewById(R.id.view_effect_2).getVisibility());
        assertEquals(View.GONE, options.findViewById(R.id.no_effects).getVisibility());
    }

    @Test
    public void noEffectsSaysSo() {
        // With no saved effects the empty note shows and the slots are GONE.
        OptionActivity options = open("1");
        assertEquals(View.VISIBLE, options.findViewById(R.id.no_effects).getVisibility());
        assertEquals(View.GONE, options.findViewById(R.id.view_effect_0).getVisibility());
    }

    @Test
    public void shopTapsStayUnpaid() {
        OptionActivity options = open("1");
        // Neither tap stores an item or the premium flag here; the looper is idled so any posted
        // result would be seen.
        options.findViewById(R.id.item_shop_1x1).performClick();
        options.findViewById(R.id.upgrade_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, prefs.getInt("AMOUNT_ITEM_1", 0));
        assertFalse(prefs.getBoolean("PREMIUM_VERSION", false));
    }

    @Test
    public void resetButtonIsHiddenOutsideInfiniteMode() {
        // Not VISIBLE covers both GONE and INVISIBLE.
        assertNotEquals(View.VISIBLE, open("0").findViewById(R.id.new_reset_button).getVisibility());
    }

    @Test
    public void infiniteModeResetClearsTheProgressAndTheStoryStartsOver() {
        // A run in infinite mode with time, kindness, one effect and period 9 stored before the
        // options open.
        prefs.edit().putBoolean("INFINITE_MODE", true).putInt("TIME", 800).putInt("KINDNESS", 5).commit();
        ArrayList<Effect> effects = new ArrayList<>();
        effects.add(new Effect(3));
        new GoalStore(app).save("MyEffects", effects);
        // A StoryActivity is built only to give GameState a context for setPeriod.
        new GameState(Robolectric.buildActivity(StoryActivity.class).setup().get()).setPeriod(9);
        OptionActivity options = open("0");
        View reset = options.findViewById(R.id.new_reset_button);
        assertEquals(View.VISIBLE, reset.getVisibility());

        reset.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming clears TIME, KINDNESS, the mode flag and the effects as soon as the looper
        // idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, prefs.getInt("TIME", -1));
        assertEquals(0, prefs.getInt("KINDNESS", -1));
        assertFalse(prefs.getBoolean("INFINITE_MODE", true));
        assertTrue(new GoalStore(app).load("MyEffects", Effect.class).isEmpty());

        // The restart to HomeActivity comes within 1.5 s of clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A new story after the reset opens on the first intro text once 2.5 s have run.
        StoryActivity story = Robolectric.buildActivity(StoryActivity.class).setup().get();
        Host.run(2500);
        assertEquals(app.getString(R.string.intro_001), text(story.getWindow().getDecorView(), R.id.main_text));
    }

    @Test
    public void recordsShowWhatIsStored() {
        // Record slots show the stored text as it is; an empty slot shows the no_record string.
        prefs.edit().putString("RECORD_1_TEXT", "Pharaoh for 40 years").commit();
        OptionActivity options = open("2");
        assertEquals("Pharaoh for 40 years", text(options.getWindow().getDecorView(), R.id.record_1_text));
        assertEquals(app.getString(R.string.no_record), text(options.getWindow().getDecorView(), R.id.record_2_text));
    }
}
