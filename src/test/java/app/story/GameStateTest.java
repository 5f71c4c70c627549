/*
 * Drives GameState on a real StoryActivity under Robolectric and checks stat limits, decisions,
 * items, revivals, special cards, run records, dealing and queued events. Results are read both
 * from GameState getters and from SharedPref keys, so those key names are part of what is tested;
 * setUp calls Host.start before the activity is built.
 */
package app.story;

import android.content.Context;
import android.content.SharedPreferences;

import com.quaradex.stefano.lapse2.Host;
import com.quaradex.stefano.lapse2.R;
import com.quaradex.stefano.lapse2.activities.StoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GameStateTest {

    private StoryActivity story;
    private SharedPreferences prefs;
    private GameState state;

    @Before
    public void setUp() {
        Host.start();
        story = Robolectric.buildActivity(StoryActivity.class).setup().get();
        prefs = story.getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
        state = new GameState(story);
    }

    /**
     * Fixed name, text and picture; only the id, the first answer's effects and the kindness pair
     * vary, and the second answer's effects are all zero.
     */
    private static LevelData card(int id, int[] rightEffects, int[] kindness) {
        return new LevelData(id, R.string.character_05, R.string.quest_101, R.drawable.character_05,
                R.string.quest_101_l, R.string.quest_101_r, new int[][]{rightEffects, {0, 0, 0, 0}}, kindness);
    }

    @Test
    public void checkStatsGivesTheCodeOfTheStatPushedOutAtEitherEnd() {
        // The code is the stat's index plus one, signed by the end reached: -50 on stat 0 gives
        // -1, 50 on stat 3 gives 4, -60 on stat 2 gives -3, while -49 and 49 stay inside.
        assertEquals(-1, state.checkStats(new int[]{-50, 0, 0, 0}));
        assertEquals(0, state.checkStats(new int[]{-49, 0, 0, 49}));
        assertEquals(4, state.checkStats(new int[]{0, 0, 0, 50}));
        assertEquals(-3, state.checkStats(new int[]{0, 10, -60, 0}));
    }

    @Test
    public void aDecisionKeepsStatsWithinBoundsAndCountsKindnessAndDays() {
        state.setCurrentCard(card(999, new int[]{80, -80, 5, 0}, new int[]{-2, 1}));
        // From 50 on each stat, +80 and -80 end at 100 and 0 and +5 at 55; answer 0 adds only the
        // first kindness value, -2, and TIME grows by 30.
        state.applyDecision(0);
        assertArrayEquals(new int[]{100, 0, 55, 50}, state.getStats());
        assertEquals(0, prefs.getInt("STAT_1", -1));
        assertEquals(-2, prefs.getInt("KINDNESS", 0));
        assertEquals(30, prefs.getInt("TIME", 0));
    }

    @Test
    public void answersGiveItemsOnceAndTheRunsEndClearsThem() {
        state.setCurrentCard(card(117, new int[]{0, 0, 0, 0}, null));
        state.applyDecision(0);
        // Card 117's answer 0 gives item 3; answering again doesn't add it a second time.
        state.applyDecision(0);
        assertArrayEquals(new int[]{3, 0, 0, 0}, state.getItems());
        assertTrue(state.itemsChanged());
        assertFalse(state.itemsChanged());
        state.applyDecision(1);
        assertTrue(state.hasItem(3));
        state.resetItems();
        assertFalse(state.hasItem(3));
        assertTrue(state.itemsChanged());
    }

    @Test
    public void theItemOfferCountsDownTheRevivals() {
        // Starting at one revival, each item offer makes card 580 current and takes one off, so
        // two fetches reach -1; clearProgress restores 1.
        assertEquals(1, state.getRevivalCount());
        assertEquals(580, state.getItemOfferCard().getId());
        assertEquals(580, state.getCurrentCard().getId());
        state.getItemOfferCard();
        assertEquals(-1, state.getRevivalCount());
        state.clearProgress();
        assertEquals(1, state.getRevivalCount());
    }

    @Test
    public void specialCardsFollowUpOnlyWhenPlayedAsSpecial() {
        // Played normally, card 583's answer 1 leads nowhere; played as special, answer 1 leads to
        // 586 at no cost, while answer 0 leads to 584, gives item 1, spends one of the two item 3
        // stored here, and leaves hasSpecialCard false although getSpecialCard still returns 584.
        prefs.edit().putInt("AMOUNT_ITEM_3", 2).commit();
        state.setCurrentCard(card(583, new int[]{0, 0, 0, 0}, null));
        state.applyDecision(1);
        assertFalse(state.hasSpecialCard());

        state.setSpecialCardActive(true);
        state.applyDecision(1);
        assertEquals(586, state.getSpecialCard().getId());
        assertFalse(state.hasItem(1));
        assertEquals(2, prefs.getInt("AMOUNT_ITEM_3", 0));

        state.setCurrentCard(card(583, new int[]{0, 0, 0, 0}, null));
        state.setSpecialCardActive(true);
        state.applyDecision(0);
        assertTrue(state.hasItem(1));
        assertEquals(1, prefs.getInt("AMOUNT_ITEM_3", 0));
        assertEquals(584, state.getSpecialCard().getId());
        assertFalse(state.hasSpecialCard());
    }

    @Test
    public void theEndOfARunKeepsTheThreeLongestRunsBestFirst() {
        // The records keep 90, 75, 60 out of 60, 90, 30, 20, 75, so a later longer run pushes an
        // earlier one down.
        int[] runs = {60, 90, 30, 20, 75};
        for (int days : runs) {
            prefs.edit().putInt("RUN_DAYS", days).commit();
            // Each run ends from location 0; clearProgress puts it back to -1 with card 0 current.
            state.setLocation(0);
            state.clearProgress();
            assertEquals(-1, state.getLocation());
            assertEquals(0, state.getCurrentCard().getId());
        }
        assertEquals(story.getString(R.string.record_days, 90), prefs.getString("RECORD_1_TEXT", null));
        assertEquals(story.getString(R.string.record_days, 75), prefs.getString("RECORD_2_TEXT", null));
        assertEquals(story.getString(R.string.record_days, 60), prefs.getString("RECORD_3_TEXT", null));
        assertEquals(0, prefs.getInt("RUN_DAYS", -1));
    }

    @Test
    public void theDeckDealsOnlyWhatThePeriodAndTheStoryOpen() {
        // With TOTAL_DEATH 0, fifty draws must all fall in 101 to 105.
        prefs.edit().putInt("TOTAL_DEATH", 0).commit();
        for (int i = 0; i < 50; i++) {
            int id = state.nextCard().getId();
            assertTrue("period 0 deals the first cards only, got " + id, id >= 101 && id <= 105);
        }
        // Four deaths and these flags open more cards; over 300 draws 157 must appear and 150,
        // 153, 130 and 131 never.
        prefs.edit().putInt("TOTAL_DEATH", 4).putBoolean("THIRD_MEMORY", true).putBoolean("PYRAMID_SUN", true)
                .putBoolean("PYRAMID_MOON", true).putBoolean("QUEEN_UNLOCKED", true).putBoolean("SCROLL_FOUND", true).commit();
        boolean lastPyramid = false;
        int previous = 0;
        for (int i = 0; i < 300; i++) {
            int id = state.nextCard().getId();
            assertTrue("a card is not dealt twice in a row", id != previous);
            assertTrue("closed cards stay out, got " + id, id != 150 && id != 153 && id != 130 && id != 131);
            lastPyramid |= id == 157;
            previous = id;
        }
        assertTrue(lastPyramid);
        assertTrue(prefs.getInt("CHAR_NUM", 0) > 5);
    }

    @Test
    public void aQueuedEventComesNextAndAnsweringARoomCardEntersIt() {
        state.setCurrentCard(card(121, new int[]{0, 0, 0, 0}, null));
        // Card 121's answer 0 queues event 450, which the next draw deals and clears.
        state.applyDecision(0);
        assertEquals(450, state.getPendingEvent());
        assertEquals(450, state.nextCard().getId());
        assertEquals(0, state.getPendingEvent());

        state.setCurrentCard(card(153, new int[]{0, 0, 0, 0}, null));
        // On card 153 answer 1 keeps location -1; answer 0 enters location 20, whose first branch
        // card names pyramid_2 and becomes current.
        state.applyDecision(1);
        assertFalse(state.isBranchEvent());
        assertEquals(-1, state.getLocation());
        state.applyDecision(0);
        assertTrue(state.isBranchEvent());
        assertEquals(20, state.getLocation());
        LevelData entry = state.getBranchCard(0);
        assertEquals(R.string.pyramid_2, entry.getCharacterName());
        assertEquals(entry, state.getCurrentCard());
    }
}
