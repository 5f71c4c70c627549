/*
 * Plays StoryActivity under Robolectric by seeding the "SharedPref" preferences, opening the
 * activity and then swiping its card deck with hand-made touch events. After each step the tests
 * check the shown texts, the activity's private GameState (read by reflection), the saved
 * preferences and the next activity or service the app started. setUp fills music, app and prefs,
 * and open() fills controller and story, so every helper that reads story needs open() to have run
 * first. Many tests swap the current card for one built by card(), so that a chosen answer leads
 * to a known outcome. Two tests also drive EndingActivity, the credits screen an ending opens.
 */
package com.quaradex.stefano.lapse2.activities;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaradex.stefano.lapse2.Host;
import com.quaradex.stefano.lapse2.R;
import com.quaradex.stefano.lapse2.game_elements.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;

import app.story.GameState;
import app.story.GoalItem;
import app.story.GoalStore;
import app.story.LevelData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoryActivityTest {

    private Application app;
    private SharedPreferences prefs;
    /**
     * Kept from Host.start() so tests can read MusicService's current song and whether it is
     * playing.
     */
    private ServiceController<MusicService> music;
    /**
     * Kept so tests can pause and resume the activity's lifecycle.
     */
    private ActivityController<StoryActivity> controller;
    /**
     * Replaced each time open() runs, so a test that opens twice asserts against the second
     * activity only.
     */
    private StoryActivity story;

    @Before
    public void setUp() {
        music = Host.start();
        app = RuntimeEnvironment.getApplication();
        // Tests write here before open(), so the activity sees the values when it is created.
        prefs = app.getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
    }

    private void open() {
        // setup() takes the activity through create, start, postCreate, resume and visible.
        controller = Robolectric.buildActivity(StoryActivity.class).setup();
        story = controller.get();
        // The first card is dealt 2.3 s after start
        Host.run(2500);
    }

    /**
     * A run of period 4, once the memories and the queen's memory are over.
     */
    private void openAfterTheMemories() {
        // commit() writes synchronously, so the values are stored before open() builds the
        // activity.
        prefs.edit().putInt("TOTAL_DEATH", 4).putBoolean("FIRST_INTRO", true).putBoolean("THIRD_MEMORY", true)
                .putBoolean("QUEEN_MEMORY", true).commit();
        open();
    }

    /**
     * A finger put on the card and moved sideways; lifted unless only dragging.
     */
    private void drag(boolean right, boolean lift) {
        View deck = story.findViewById(R.id.swipe_deck);
        long t = SystemClock.uptimeMillis();
        // The gesture starts at the deck's centre and moves 300 px, to the right when right is
        // true; a 400 px wide deck, for example, gives x = 200 and a move to 500 or -100.
        float x = deck.getWidth() / 2f, y = deck.getHeight() / 2f, dx = right ? 300 : -300;
        // All events share downTime t, so the deck reads them as one gesture, with the move and
        // the lift 10 and 20 ms after the press.
        deck.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        deck.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        // Without the lift the card stays held, so a test can check the answer preview and end the
        // gesture itself.
        if (lift) {
            deck.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y, 0));
            Host.run(300);
        }
    }

    private void swipe(boolean right) {
        drag(right, true);
    }

    private GameState state() throws Exception {
        // Reads the private field gameState; renaming that field makes every test that calls
        // state() fail with NoSuchFieldException.
        Field field = StoryActivity.class.getDeclaredField("gameState");
        field.setAccessible(true);
        // Returns the activity's own object, so setCurrentCard on it changes the card the next
        // swipe answers.
        return (GameState) field.get(story);
    }

    private String text(int id) {
        return ((TextView) story.findViewById(id)).getText().toString();
    }

    /**
     * Row 0 holds the right answer's stat changes and row 1 the left one's, as the first test
     * shows by checking getRow(1) after a left release. Only the id and the right row vary; the
     * texts and image are filler.
     */
    private static LevelData card(int id, int[] rightEffects) {
        return new LevelData(id, R.string.character_05, R.string.quest_101, R.drawable.character_05,
                R.string.quest_101_l, R.string.quest_101_r, new int[][]{rightEffects, {0, 0, 0, 0}}, null);
    }

    private Intent nextStarted() {
        // The shadow hands out each started intent once and then null, so a second call after a
        // launch returns null.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void draggingShowsTheAnswerAndASwipeMovesTheStatsAndDealsTheNextCard() throws Exception {
        prefs.edit().putInt("TOTAL_DEATH", 1).commit();
        open();
        LevelData first = state().getCurrentCard();
        assertEquals(story.getString(first.getText()), text(R.id.main_text));
        assertEquals(first.getCharacter(), shadowOf(((ImageView) story.findViewById(R.id.card_image)).getDrawable()).getCreatedFromResId());

        // Holds the card to the left without lifting, which should show the left answer's layout
        // and text and the right circle menu.
        drag(false, false);
        View card = story.findViewById(R.id.left_layout);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(story.getString(first.getSecondChoice()), text(R.id.left_image));
        assertEquals(View.VISIBLE, story.findViewById(R.id.circle_menu_right).getVisibility());

        View deck = story.findViewById(R.id.swipe_deck);
        long t = SystemClock.uptimeMillis();
        // Lifts the finger at the same x as the held drag, completing the left swipe that
        // drag(false, false) began.
        deck.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, deck.getWidth() / 2f - 300, 0, 0));
        Host.run(300);
        int[] row = first.getRow(1);
        int[] stats = state().getStats();
        for (int i = 0; i < 4; i++) {
            // Stats start at 50, so each should equal 50 plus the left row's entry; an entry of
            // -10, for example, must leave 40 both in the state and on its progress bar.
            assertEquals(50 + row[i], stats[i]);
            assertEquals(stats[i], ((ProgressBar) story.findViewById(new int[]{R.id.counter_0, R.id.counter_1, R.id.counter_2, R.id.counter_3}[i])).getProgress());
        }
        // One answered card is expected to store 30 in TIME.
        assertEquals(30, prefs.getInt("TIME", 0));
        LevelData next = state().getCurrentCard();
        assertNotEquals(first.getId(), next.getId());
        assertEquals(story.getString(next.getText()), text(R.id.main_text));
    }

    @Test
    public void aWarningThenADeathPlaysTheMemoryAndOpensTheNextPeriod() throws Exception {
        prefs.edit().putInt("TOTAL_DEATH", 1).commit();
        open();
        // The right row takes stat 1 from 50 to 50 - 60 = -10. The first swipe should show
        // warning_2n, and the second the matching death text.
        state().setCurrentCard(card(999, new int[]{0, -60, 0, 0}));
        swipe(true);
        assertEquals(story.getString(R.string.warning_2n), text(R.id.main_text));
        swipe(true);
        assertEquals(story.getString(R.string.death_text_2n), text(R.id.main_text));

        // Five alternating swipes play the memory without leaving the activity, since nothing must
        // be started yet.
        for (int i = 0; i < 5; i++) {
            swipe(i % 2 == 0);
            assertNull(nextStarted());
        }
        assertTrue(prefs.getBoolean("FIRST_MEMORY", false));
        // The sixth swipe returns home, with TOTAL_DEATH raised from 1 to 2 and STAT_1 saved back
        // at 50.
        swipe(true);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(2, prefs.getInt("TOTAL_DEATH", 0));
        assertEquals(50, prefs.getInt("STAT_1", 0));
    }

    @Test
    public void aPyramidIsEnteredAndWalkedToTheSunShrine() throws Exception {
        openAfterTheMemories();
        // Card 150 changes no stats; its right answer should enter the pyramid at location 0 and
        // switch to the pyramid song.
        state().setCurrentCard(card(150, new int[]{0, 0, 0, 0}));
        swipe(true);
        assertEquals(0, state().getLocation());
        assertEquals(story.getString(R.string.quest_151), text(R.id.main_text));
        assertEquals(R.raw.piramid_theme, music.get().getCurrentSong());

        // In, then left, left, right, right: the pattern of the sun shrine
        boolean[] walk = {true, false, false, true, true};
        for (boolean right : walk) {
            swipe(right);
        }
        assertEquals(story.getString(R.string.room_008), text(R.id.main_text));
        // Four more right swipes should reach room_012, which shows goal 901 and marks
        // PYRAMID_SUN.
        for (int i = 0; i < 4; i++) {
            swipe(true);
        }
        assertEquals(story.getString(R.string.room_012), text(R.id.main_text));
        assertEquals(story.getString(R.string.goal_901), text(R.id.detailsEffect));
        assertTrue(prefs.getBoolean("PYRAMID_SUN", false));
        // Only goal 901 should be in state 2 afterwards; every other stored goal stays 0.
        for (Object goal : new GoalStore(app).load("MyGoals", GoalItem.class)) {
            assertEquals(((GoalItem) goal).getId() == 901 ? 2 : 0, ((GoalItem) goal).getState());
        }

        // Two more right swipes leave the pyramid: the location goes back to -1 and the main theme
        // plays again.
        swipe(true);
        assertEquals(story.getString(R.string.room_007), text(R.id.main_text));
        swipe(true);
        assertEquals(-1, state().getLocation());
        assertEquals(R.raw.main_theme_sand, music.get().getCurrentSong());
    }

    @Test
    public void theLastPyramidLeadsToAnEndingWhoseCreditsGoBackHome() throws Exception {
        openAfterTheMemories();
        // Card 157's right answer should lead to location 200.
        state().setCurrentCard(card(157, new int[]{0, 0, 0, 0}));
        swipe(true);
        assertEquals(200, state().getLocation());
        Intent ending = null;
        // The loop stops after 60 left swipes, so a run that never reaches an ending leaves ending
        // null and fails at the next line instead of looping forever.
        for (int i = 0; i < 60 && ending == null; i++) {
            swipe(false);
            ending = nextStarted();
        }
        assertEquals(EndingActivity.class.getName(), ending.getComponent().getClassName());
        assertEquals(2, ending.getIntExtra("endingNumber", 0));
        // TOTAL_DEATH goes from 4 to 5 when the ending is reached.
        assertEquals(5, prefs.getInt("TOTAL_DEATH", 0));

        // Built from the captured intent, so the credits get endingNumber 2.
        EndingActivity credits = Robolectric.buildActivity(EndingActivity.class, ending).setup().get();
        assertTrue(prefs.getBoolean("GAME_JUST_FINISHED", false));
        for (Object goal : new GoalStore(app).load("MyGoals", GoalItem.class)) {
            assertEquals(((GoalItem) goal).getId() == 998 ? 2 : 0, ((GoalItem) goal).getState());
        }
        // The title is the ending_text string followed by the ending number, here 2.
        assertEquals(credits.getString(R.string.ending_text) + 2, ((TextView) credits.findViewById(R.id.credit_title)).getText().toString());
        // Ninety seconds should be enough for the credits to run out, start HomeActivity and
        // finish.
        Host.run(90000);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(credits.isFinishing());
    }

    @Test
    public void creditsLeftBeforeTheyBeginStartNoMusic() throws Exception {
        Field player = EndingActivity.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        // The credits and their music begin 2.5 s after the start
        ActivityController<EndingActivity> left = Robolectric.buildActivity(EndingActivity.class).setup();
        // The activity is destroyed well before the 2.5 s start, and 3 s later no player may exist
        // and the credits must stay invisible.
        left.pause().stop().destroy();
        Host.run(3000);
        assertNull(player.get(left.get()));
        assertEquals(View.INVISIBLE, left.get().findViewById(R.id.credit_layout).getVisibility());
    }

    @Test
    public void theFirstRunPlaysThePrologueThenDealsTheDeck() throws Exception {
        open();
        assertEquals(story.getString(R.string.intro_001), text(R.id.main_text));
        assertEquals(story.getString(R.string.character_08), text(R.id.character_text));
        // Four right swipes through the prologue should reach intro_card_007 and set FIRST_INTRO.
        for (int i = 0; i < 4; i++) {
            swipe(true);
        }
        assertEquals(story.getString(R.string.intro_card_007), text(R.id.card_text));
        assertTrue(prefs.getBoolean("FIRST_INTRO", false));
        // One more swipe deals the first card, which must have an id from 101 to 105, and sets
        // CHAR_NUM to 1.
        swipe(true);
        int id = state().getCurrentCard().getId();
        assertTrue("a card of the deck, got " + id, id >= 101 && id <= 105);
        assertEquals(1, prefs.getInt("CHAR_NUM", 0));
    }

    @Test
    public void aDeathCausedByAnAnswerOffersTheRevivalItem() throws Exception {
        // Seeds one revival item through AMOUNT_ITEM_1.
        prefs.edit().putInt("TOTAL_DEATH", 3).putInt("AMOUNT_ITEM_1", 1).commit();
        open();
        // The right answer only takes stat 1 down to 50 - 30 = 20. The death that follows
        // therefore has to come from card id 120, not from the stat.
        state().setCurrentCard(card(120, new int[]{0, -30, 0, 0}));
        swipe(true);
        assertEquals(story.getString(R.string.death_text_29), text(R.id.main_text));
        // After the death text the item offer quest_580 appears; accepting it restores stat 1 to
        // 50, uses up the item and keeps the run going.
        swipe(true);
        assertEquals(story.getString(R.string.quest_580), text(R.id.main_text));
        swipe(true);
        assertEquals(50, state().getStats()[1]);
        assertEquals(0, prefs.getInt("AMOUNT_ITEM_1", -1));
        int id = state().getCurrentCard().getId();
        assertTrue("the run goes on with the deck, got " + id, id > 100 && id < 200);
        assertNull(nextStarted());
    }

    @Test
    public void specialCardsOpenTheRunAndAreFollowedUp() throws Exception {
        // With SCROLL_FOUND set, the run opens on sp_quest_139, and answering it sets DARK_1.
        prefs.edit().putInt("TOTAL_DEATH", 3).putBoolean("SCROLL_FOUND", true).commit();
        open();
        assertEquals(story.getString(R.string.sp_quest_139), text(R.id.main_text));
        swipe(true);
        assertTrue(prefs.getBoolean("DARK_1", false));
        assertEquals(story.getString(R.string.quest_140), text(R.id.main_text));

        // A second open() builds a new activity from the same preferences. With one AMOUNT_ITEM_3
        // stored, it opens on sp_quest_583 instead.
        prefs.edit().putInt("AMOUNT_ITEM_3", 1).commit();
        open();
        assertEquals(story.getString(R.string.sp_quest_583), text(R.id.main_text));
        swipe(true);
        assertEquals(story.getString(R.string.quest_584), text(R.id.main_text));
        // Answering should move the stored item into the run: GameState holds item 1, the stored
        // count drops to 0 and slot item_0 shows its icon.
        assertTrue(state().hasItem(1));
        assertEquals(0, prefs.getInt("AMOUNT_ITEM_3", -1));
        assertEquals(R.drawable.icon_ra_short, shadowOf(((ImageView) story.findViewById(R.id.item_0)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aWatchedVisionShowsTheWayToTheShrine() throws Exception {
        openAfterTheMemories();
        // Card 401 leads through quest_404 and quest_405 to location 301, whose next swipe shows
        // room_008, the room the pyramid walk reached.
        state().setCurrentCard(card(401, new int[]{0, 0, 0, 0}));
        swipe(true);
        assertEquals(story.getString(R.string.quest_404), text(R.id.main_text));
        swipe(true);
        assertEquals(story.getString(R.string.quest_405), text(R.id.main_text));
        swipe(true);
        assertEquals(301, state().getLocation());
        swipe(true);
        assertEquals(story.getString(R.string.room_008), text(R.id.main_text));
    }

    @Test
    public void aStrangerLiftsAWarningAndAWatchedOfferingRestoresThePowers() throws Exception {
        prefs.edit().putInt("TOTAL_DEATH", 7).commit();
        open();
        // The right row takes stat 0 from 50 to -10, which shows warning_1n.
        state().setCurrentCard(card(999, new int[]{-60, 0, 0, 0}));
        swipe(true);
        assertEquals(story.getString(R.string.warning_1n), text(R.id.main_text));
        // The stranger, who comes after one death in six, is met instead
        state().setCurrentCard(card(585, new int[]{0, 0, 0, 0}));
        swipe(true);
        assertEquals(story.getString(R.string.quest_587), text(R.id.main_text));
        swipe(true);
        assertEquals(story.getString(R.string.quest_590), text(R.id.main_text));
        // Meeting the stranger restores stat 0 to 50.
        assertEquals(50, state().getStats()[0]);
        // Two more swipes end that meeting without a launch, and TOTAL_DEATH stays at 7.
        swipe(true);
        swipe(false);
        assertNull(nextStarted());
        assertEquals(7, prefs.getInt("TOTAL_DEATH", 0));

        // A second meeting answered left shows quest_588 and then sends the player home with
        // TOTAL_DEATH raised to 8.
        state().setCurrentCard(card(585, new int[]{0, 0, 0, 0}));
        swipe(true);
        swipe(false);
        assertEquals(story.getString(R.string.quest_588), text(R.id.main_text));
        swipe(true);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(8, prefs.getInt("TOTAL_DEATH", 0));
    }

    @Test
    public void afterAnEndingTheCreatorOffersInfiniteMode() throws Exception {
        // With GAME_JUST_FINISHED set, the run opens on intro_041 instead of a card.
        prefs.edit().putInt("TOTAL_DEATH", 5).putBoolean("GAME_JUST_FINISHED", true).putInt("TIME", 900).commit();
        open();
        assertEquals(story.getString(R.string.intro_041), text(R.id.main_text));
        // Five left swipes should reach intro_046, turn on INFINITE_MODE and keep TIME at 900.
        for (int i = 0; i < 5; i++) {
            swipe(false);
        }
        assertEquals(story.getString(R.string.intro_046), text(R.id.main_text));
        assertTrue(prefs.getBoolean("INFINITE_MODE", false));
        assertEquals(900, prefs.getInt("TIME", 0));
        // The next swipe returns home and clears GAME_JUST_FINISHED.
        swipe(false);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(prefs.getBoolean("GAME_JUST_FINISHED", true));
    }

    @Test
    public void theMusicStartsWithTheStoryAndPausesWithIt() {
        open();
        // Starting the story must also have started MusicService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MusicService.class.getName(), started.getComponent().getClassName());
        // onStartCommand is run by hand, since Robolectric only records the start request and does
        // not run the service itself.
        music.startCommand(0, 1);
        assertEquals(R.raw.main_theme_sand, music.get().getCurrentSong());
        assertTrue(music.get().isPlaying());
        // Pausing the activity must stop the music, and resuming it must start the music again.
        controller.pause();
        assertFalse(music.get().isPlaying());
        controller.resume();
        assertTrue(music.get().isPlaying());
    }
}
