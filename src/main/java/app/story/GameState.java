/*
 * Runs one play-through of the swipe game. nextCard deals a card from the fixed table and makes it
 * current; applyDecision then adds the chosen answer's stat, KINDNESS and day changes, and
 * carryOut records what that answer unlocks, queues or starts. The caller learns what comes next
 * from state left behind: getPendingEvent, isBranchEvent, hasSpecialCard, getDeathCause and
 * checkStats. The current card, location and queued cards exist only in this object until
 * clearProgress resets them.
 */
package app.story;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.quaradex.stefano.lapse2.R;

import java.util.ArrayList;
import java.util.Random;

/**
 * The card game of a run: the deck, the four stats (faith, people, army, wealth), the items, deaths
 * and warnings, branches, ad offers and special cards. Stats, period, time and records live in the
 * "SharedPref" preferences, items in the GoalStore under "MyEffects". Every method that returns a
 * card also makes it the current card, the one the next decision is made on.
 */
public class GameState {

    /**
     * Each answer adds this many days to both TIME and RUN_DAYS, so twelve answers make 360 days,
     * which showTime still shows as 0 years and 360 days.
     */
    private static final int DAYS_PER_DECISION = 30;

    /**
     * One row per card: id, speaker, text, drawable, first answer (right swipe), second answer
     * (left swipe), the four stat changes of the first answer, those of the second, and the
     * KINDNESS change of each answer. What an answer does beyond that is in carryOut.
     */
    private static final int[][] CARDS = {
            {101, R.string.character_05, R.string.quest_101, R.drawable.character_05, R.string.quest_101_l, R.string.quest_101_r, 0, -10, 0, 15, 0, 5, 0, -10, -1, 1},
            {102, R.string.character_06, R.string.quest_102, R.drawable.character_06, R.string.quest_102_l, R.string.quest_102_r, 0, 10, -15, -5, 0, -15, 5, 0, 1, -1},
            {103, R.string.character_09, R.string.quest_103, R.drawable.character_09, R.string.quest_103_l, R.string.quest_103_r, 15, 5, 0, -15, -15, 0, 0, 10, 0, 0},
            {104, R.string.character_14, R.string.quest_104, R.drawable.character_14, R.string.quest_104_l, R.string.quest_104_r, 0, 5, 5, -15, 0, 0, -5, 5, 0, 0},
            {105, R.string.character_19, R.string.quest_105, R.drawable.character_19, R.string.quest_105_l, R.string.quest_105_r, 5, 15, 0, -15, 0, -15, 0, 5, 1, -1},
            {110, R.string.character_07, R.string.quest_110, R.drawable.character_07, R.string.quest_110_l, R.string.quest_110_r, 0, -10, 5, 10, 5, 10, -5, 0, -1, 1},
            {111, R.string.character_18, R.string.quest_111, R.drawable.character_18, R.string.quest_111_l, R.string.quest_111_r, 0, -5, 0, -10, 0, -10, 0, 5, 0, 0},
            {112, R.string.character_21, R.string.quest_112, R.drawable.character_21, R.string.quest_112_l, R.string.quest_112_r, 0, 0, 0, -20, 0, 0, -10, 5, 0, 0},
            {113, R.string.character_14, R.string.quest_113, R.drawable.character_14, R.string.quest_113_l, R.string.quest_113_r, 0, 0, 0, 10, 0, 0, 0, -5, 0, 0},
            {114, R.string.character_12, R.string.quest_114, R.drawable.character_12, R.string.quest_114_l, R.string.quest_114_r, -10, 0, 10, -10, 0, 5, -5, 0, -1, 1},
            {115, R.string.character_11, R.string.quest_115, R.drawable.character_11, R.string.quest_115_l, R.string.quest_115_r, 0, 0, 0, -5, 5, 0, 0, 0, 0, 0},
            {116, R.string.character_23, R.string.quest_116, R.drawable.character_23, R.string.quest_116_l, R.string.quest_116_r, -5, 0, 0, 0, 5, 0, 0, 0, 0, 0},
            {117, R.string.character_17, R.string.quest_117, R.drawable.character_17, R.string.quest_117_l, R.string.quest_117_r, 15, 0, 0, -15, -10, 0, 0, 5, 0, 0},
            {118, R.string.character_19, R.string.quest_118, R.drawable.character_19, R.string.quest_118_l, R.string.quest_118_r, 0, 10, 0, -10, 0, -5, 0, 5, 1, 0},
            {119, R.string.character_25, R.string.quest_119, R.drawable.character_25, R.string.quest_119_l, R.string.quest_119_r, -5, 0, 0, -5, 5, 5, 0, 0, -1, 1},
            {120, R.string.character_24, R.string.quest_120, R.drawable.character_24, R.string.quest_120_l, R.string.quest_120_r, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0},
            {121, R.string.character_20, R.string.quest_121, R.drawable.character_20, R.string.quest_121_l, R.string.quest_121_r, 0, 0, 0, -5, -5, 0, 0, 0, 0, 0},
            {130, R.string.character_04, R.string.quest_130, R.drawable.character_04, R.string.quest_130_l, R.string.quest_130_r, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {131, R.string.character_01, R.string.quest_131, R.drawable.character_01, R.string.quest_131_l, R.string.quest_131_r, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {132, R.string.character_01, R.string.quest_132, R.drawable.character_01, R.string.quest_132_l, R.string.quest_132_r, 0, 5, -10, 0, 0, 0, 5, -5, 1, -1},
            {133, R.string.character_02, R.string.quest_133, R.drawable.character_02, R.string.quest_133_l, R.string.quest_133_r, 0, 0, -5, 0, 0, -5, 0, 0, -1, -1},
            {150, R.string.character_04, R.string.quest_150, R.drawable.character_04, R.string.quest_150_l, R.string.quest_150_r, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {153, R.string.character_26, R.string.quest_153, R.drawable.character_26, R.string.quest_150_l, R.string.quest_150_r, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {155, R.string.character_15, R.string.quest_155, R.drawable.character_15, R.string.quest_150_l, R.string.quest_150_r, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {157, R.string.character_00, R.string.quest_157, R.drawable.character_00, R.string.quest_150_l, R.string.quest_150_r, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {401, R.string.character_20, R.string.quest_401, R.drawable.character_20, R.string.quest_401_l, R.string.quest_401_r, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            // Cards that only follow other cards
            {402, R.string.character_20, R.string.quest_402, R.drawable.character_20, R.string.dots, R.string.dots, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {404, R.string.character_20, R.string.quest_404, R.drawable.character_20, R.string.quest_404_l, R.string.quest_404_r, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {405, R.string.character_20, R.string.quest_405, R.drawable.character_20, R.string.quest_150_l, R.string.quest_150_r, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {406, R.string.character_20, R.string.quest_406, R.drawable.character_20, R.string.dots, R.string.dots, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {450, R.string.character_18, R.string.quest_450, R.drawable.character_18, R.string.quest_450_l, R.string.quest_450_r, 5, 20, 0, 0, 0, 20, 0, -10, 1, 0},
            {140, R.string.character_04, R.string.quest_140, R.drawable.character_04, R.string.dots, R.string.dots, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {141, R.string.character_04, R.string.quest_141, R.drawable.character_04, R.string.dots, R.string.dots, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {584, R.string.character_ra, R.string.quest_584, R.drawable.character_ra, R.string.dots, R.string.dots, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {586, R.string.character_ra, R.string.quest_586, R.drawable.character_ra, R.string.dots, R.string.dots, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {580, R.string.character_ra, R.string.quest_580, R.drawable.character_ra, R.string.quest_580_l, R.string.quest_580_r, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {585, R.string.character_23, R.string.quest_585, R.drawable.character_23, R.string.quest_585_l, R.string.quest_585_r, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {587, R.string.character_23, R.string.quest_587, R.drawable.character_23, R.string.quest_404_l, R.string.quest_404_r, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {588, R.string.character_23, R.string.quest_588, R.drawable.character_23, R.string.dots, R.string.dots, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {590, R.string.character_23, R.string.quest_590, R.drawable.character_23, R.string.dots, R.string.dots, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
    };

    /**
     * The cards nextCard deals from, when isAvailable lets them.
     */
    private static final int[] DECK = {101, 102, 103, 104, 105, 110, 111, 112, 113, 114, 115, 116, 117, 118,
            119, 120, 121, 130, 131, 132, 133, 150, 153, 155, 157, 401};

    /**
     * Character drawables by CHAR_n index, as the characters dialog numbers them.
     */
    private static final int[] CHARACTERS = {R.drawable.character_00, R.drawable.character_01,
            R.drawable.character_02, R.drawable.character_03b, R.drawable.character_04, R.drawable.character_05,
            R.drawable.character_06, R.drawable.character_07, R.drawable.character_08, R.drawable.character_09,
            R.drawable.character_10, R.drawable.character_11, R.drawable.character_12, R.drawable.character_13,
            R.drawable.character_14, R.drawable.character_15, R.drawable.character_16, R.drawable.character_17,
            R.drawable.character_18, R.drawable.character_19, R.drawable.character_20, R.drawable.character_21,
            R.drawable.character_22, R.drawable.character_23, R.drawable.character_24, R.drawable.character_25,
            R.drawable.character_26};

    /**
     * Warning and death texts by stat code: index code + 4 for codes -4 to 4 (index 4 unused).
     */
    private static final int[] WARNINGS = {R.string.warning_4n, R.string.warning_3n, R.string.warning_2n,
            R.string.warning_1n, 0, R.string.warning_1, R.string.warning_2, R.string.warning_3, R.string.warning_4};
    /**
     * Indexed by code + 4 like WARNINGS; getDeathCard checks the range and skips code 0, so index
     * 4 is never read.
     */
    private static final int[] DEATHS = {R.string.death_text_4n, R.string.death_text_3n, R.string.death_text_2n,
            R.string.death_text_1n, 0, R.string.death_text_1, R.string.death_text_2, R.string.death_text_3,
            R.string.death_text_4};

    /**
     * The current card before the first one is dealt and after a run ends: nothing is on it.
     * StoryActivity reads the current card's id on the first decision after a prologue.
     */
    private static final LevelData NO_CARD = new LevelData(0, R.string.empty_string, R.string.empty_string,
            R.drawable.empty_card, R.string.empty_string, R.string.empty_string, new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);

    private Activity activity;
    private SharedPreferences prefs;
    /**
     * Item lists are read from it on every call, so no items are cached in this object.
     */
    private GoalStore goalStore;
    private Random random = new Random();

    /**
     * Mirror of STAT_0 to STAT_3; setStats keeps both in step, each value within 0 to 100.
     */
    private int[] stats = new int[4];
    private LevelData currentCard = NO_CARD;
    /**
     * -1 means outside any room block; enter sets 0, 20, 100, 200 or 301, and getBranchCard names
     * the pyramid from it.
     */
    private int location = -1;
    /**
     * Set to 29 by the first answer to card 120 or through setDeathCause; cleared only by
     * setDeathCause or clearProgress.
     */
    private int deathCause;
    /**
     * Id of a card queued by an answer, 0 when none; nextCard deals it before any deck card.
     */
    private int pendingEvent;
    /**
     * True when the latest answer leads into a branch; every applyDecision sets it anew.
     */
    private boolean branchEvent;
    /**
     * Must be true before an answer for that answer's follow-up card to be kept in specialCard;
     * getSpecialCard then hands that card out once.
     */
    private boolean specialCardActive;
    private LevelData specialCard;
    /**
     * Set only by the first answer to card 131, and null after any other answer.
     */
    private String newCardsText;
    private boolean itemsChanged;
    /**
     * Revivals left in this run; getItemOfferCard spends one and clearProgress restores it to 1.
     */
    private int revivalCount = 1;

    public GameState(Activity _activity) {
        activity = _activity;
        // Same preferences file as GoalStore, so stats, flags and item lists are stored side by
        // side.
        prefs = activity.getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
        goalStore = new GoalStore(activity);
        // A stat never saved starts at 50, the same value resetStats writes.
        for (int i = 0; i < stats.length; i++) {
            stats[i] = prefs.getInt("STAT_" + i, 50);
        }
        // Writes to the activity's views, so the layout holding year_text, years_count and
        // days_count must be set before this object is built.
        showTime();
    }

    //region Period and stats
    public int getPeriod() {
        // The period is stored under TOTAL_DEATH; isAvailable opens more deck cards as it grows.
        return prefs.getInt("TOTAL_DEATH", 0);
    }

    public void setPeriod(int period) {
        prefs.edit().putInt("TOTAL_DEATH", period).apply();
    }

    public int[] getStats() {
        return stats;
    }

    public void setStats(int[] _stats) {
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 0; i < stats.length; i++) {
            // Clamps before saving: a stat at 95 given +15 is stored as 100, and one at 5 given
            // -10 is stored as 0. Only the first four entries of _stats are read.
            stats[i] = Math.max(0, Math.min(100, _stats[i]));
            editor.putInt("STAT_" + i, stats[i]);
        }
        editor.apply();
    }

    public void resetStats() {
        setStats(new int[]{50, 50, 50, 50});
    }

    /**
     * The stat code these effects would push out of range: -(i+1) when stat i would fall to 0 or
     * less, i+1 when it would reach 100 or more, 0 when none would.
     */
    public int checkStats(int[] effects) {
        // Stats are checked in order and the first one out of range wins, so with faith and army
        // both out of range the code is -1 or 1. Example: people at 8 with effect -10 gives -2,
        // and wealth at 90 with +10 gives 4. The effects are added to the stats as they stand, so
        // an answer is judged correctly only when this runs before applyDecision applies it.
        for (int i = 0; i < stats.length; i++) {
            if (stats[i] + effects[i] <= 0) {
                return -(i + 1);
            }
            if (stats[i] + effects[i] >= 100) {
                return i + 1;
            }
        }
        return 0;
    }
    //endregion

    //region Cards
    public LevelData getCurrentCard() {
        return currentCard;
    }

    /**
     * Replaces the current card without dealing, so the next answer is applied to whatever card is
     * set here.
     */
    public void setCurrentCard(LevelData card) {
        currentCard = card;
    }

    /**
     * Every public method that returns a card goes through here, which keeps currentCard the card
     * the next decision reads.
     */
    private LevelData makeCurrent(LevelData card) {
        currentCard = card;
        return card;
    }

    /**
     * Linear search of CARDS by id that builds a new LevelData each time, so changes to a returned
     * card never reach the table. An id without a row, such as 0, gives null.
     */
    private LevelData card(int id) {
        for (int[] c : CARDS) {
            if (c[0] == id) {
                return new LevelData(c[0], c[1], c[2], c[3], c[4], c[5],
                        new int[][]{{c[6], c[7], c[8], c[9]}, {c[10], c[11], c[12], c[13]}}, new int[]{c[14], c[15]});
            }
        }
        return null;
    }

    /**
     * Whether a deck card can be dealt now, from the period and the story flags.
     */
    private boolean isAvailable(int id) {
        int period = getPeriod();
        switch (id) {
            case 130:
                return period >= 2 && !flag("SCROLL_FOUND");
            case 131:
                return period >= 2 && !flag("QUEEN_UNLOCKED");
            case 132:
                return flag("QUEEN_UNLOCKED");
            case 133:
                return period >= 2;
            // The pyramids open once the memories are over, so that a death inside one never meets
            // a memory sequence
            case 150:
                return flag("THIRD_MEMORY") && !flag("PYRAMID_SUN");
            case 401:
                return flag("THIRD_MEMORY");
            case 153:
                return flag("THIRD_MEMORY") && !flag("PYRAMID_MOON");
            case 155:
                // 155 opens after either pyramid and closes once DEAD_MAN_SEEN is set; 157 needs
                // both pyramids.
                return (flag("PYRAMID_SUN") || flag("PYRAMID_MOON")) && !flag("DEAD_MAN_SEEN");
            case 157:
                return flag("PYRAMID_SUN") && flag("PYRAMID_MOON");
            default:
                // Cards 101 to 105 are always available; the rest need period 1 or more, so card
                // 110 is held back at period 0.
                return id < 110 || period >= 1;
        }
    }

    /**
     * A card queued by an answer comes first; otherwise a random available deck card other than
     * the one just played. Meeting a character for the first time unlocks it.
     */
    public LevelData nextCard() {
        // A queued card skips the deck and is never checked against isAvailable.
        if (pendingEvent != 0) {
            return getPendingCard();
        }
        // ids is never empty: cards 101 to 105 are always available and only the current card is
        // left out, so at least four remain.
        ArrayList<Integer> ids = new ArrayList<>();
        for (int id : DECK) {
            // Leaving out the current id keeps the same deck card from being dealt twice in a row.
            if (isAvailable(id) && currentCard.getId() != id) {
                ids.add(id);
            }
        }
        LevelData next = makeCurrent(card(ids.get(random.nextInt(ids.size()))));
        // Matches by drawable: a card whose drawable sits at index i of CHARACTERS sets CHAR_i,
        // and CHAR_NUM grows once per character because the flag check stops repeats. Example:
        // card 101 uses character_05, so its first deal sets CHAR_5.
        for (int i = 0; i < CHARACTERS.length; i++) {
            if (CHARACTERS[i] == next.getCharacter() && !flag("CHAR_" + i)) {
                prefs.edit().putBoolean("CHAR_" + i, true).putInt("CHAR_NUM", prefs.getInt("CHAR_NUM", 0) + 1).apply();
            }
        }
        return next;
    }

    public int[] getEffects(int decision) {
        // decision 0 reads the first answer's stat changes and 1 reads the second's; these are the
        // same rows applyDecision adds.
        return currentCard.getRow(decision);
    }

    public LevelData getStatCard(int code) {
        // The id is 500 plus the code: code -2 gives id 498 and text WARNINGS[2]. Both stat rows
        // are zero, so answering it leaves the stats as they are.
        return makeCurrent(new LevelData(500 + code, R.string.empty_string, WARNINGS[code + 4], R.drawable.event_text_card,
                R.string.dots, R.string.dots, new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null));
    }

    /**
     * The card of a death: a stat code, or the cause an answer or a room gave.
     */
    public LevelData getDeathCard(int cause) {
        // Stat codes -4 to 4 other than 0 use DEATHS; 14, 29 and 127 have their own texts; any
        // other cause falls back to death_text. Example: cause -1 gives id 599 and death_text_1n,
        // while cause 50 gives id 650 and death_text.
        int text = R.string.death_text;
        if (cause >= -4 && cause <= 4 && cause != 0) {
            text = DEATHS[cause + 4];
        } else if (cause == 14) {
            text = R.string.death_text_14;
        } else if (cause == 29) {
            text = R.string.death_text_29;
        } else if (cause == 127) {
            text = R.string.death_text_127;
        }
        return makeCurrent(new LevelData(600 + cause, R.string.empty_string, text, R.drawable.memory_card,
                R.string.death_title, new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}));
    }

    public LevelData getItemOfferCard() {
        // Spends one revival before dealing offer card 580; the count is not checked here.
        revivalCount--;
        return makeCurrent(card(580));
    }

    public int getRevivalCount() {
        return revivalCount;
    }

    public LevelData getRandomEventCard() {
        return makeCurrent(card(585));
    }

    public int getPendingEvent() {
        return pendingEvent;
    }

    public LevelData getPendingCard() {
        LevelData pending = card(pendingEvent);
        // The queue is cleared before dealing, so the following nextCard goes back to the deck.
        // With nothing queued, card(0) finds no row and the current card becomes null.
        pendingEvent = 0;
        return makeCurrent(pending);
    }

    public boolean isBranchEvent() {
        return branchEvent;
    }

    /**
     * The card of the branch the answer to the current card took.
     */
    public LevelData getBranchCard(int decision) {
        // Cards 401 and 585 branch by answer: the first answer leads to 404 or 587, the second to
        // 402 or 588. Any other current card is taken as entering a room block.
        int id = currentCard.getId();
        if (id == 401) {
            return makeCurrent(card(decision == 0 ? 404 : 402));
        }
        if (id == 585) {
            return makeCurrent(card(decision == 0 ? 587 : 588));
        }
        // Entering a room block
        int name = location == 20 || location == 302 ? R.string.pyramid_2
                : location >= 100 && location < 300 ? R.string.pyramid_3 : R.string.pyramid_1;
        // This room card is built here rather than taken from CARDS, and both of its answers read
        // go_on.
        return makeCurrent(new LevelData(151, name, R.string.quest_151, R.drawable.room_go, R.string.go_on,
                R.string.go_on, new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null));
    }

    public boolean shouldShowAd() {
        // Only cards 404 and 587 can lead to an ad, and never while PREMIUM_VERSION is set.
        return (currentCard.getId() == 404 || currentCard.getId() == 587)
                && !prefs.getBoolean("PREMIUM_VERSION", false);
    }

    public LevelData getRewardCard(boolean earned) {
        // On 587, an earned reward gives 590 and a missed one 588; on any other card the results
        // are 405 and 406. Answering 405 with the first choice then enters room block 301.
        if (currentCard.getId() == 587) {
            return makeCurrent(card(earned ? 590 : 588));
        }
        return makeCurrent(card(earned ? 405 : 406));
    }

    public void setSpecialCardActive(boolean active) {
        // Must be set before the answer whose follow-up should become the special card; followUp
        // clears it after that one answer.
        specialCardActive = active;
    }

    public boolean hasSpecialCard() {
        return specialCard != null;
    }

    public LevelData getSpecialCard() {
        LevelData special = specialCard;
        // Hands the special card out once; if hasSpecialCard is false, the current card becomes
        // null.
        specialCard = null;
        return makeCurrent(special);
    }

    /**
     * Changes the shown speaker name without touching the current card.
     */
    public void setCharacterName(int name) {
        ((TextView) activity.findViewById(R.id.character_text)).setText(name);
    }
    //endregion

    //region Decisions
    /**
     * Applies the answer to the current card: its stat changes (kept within 0 to 100), its
     * KINDNESS change, the days it takes, and what else the answer does.
     */
    public void applyDecision(int decision) {
        // Both describe only the latest answer, so they are cleared before this answer can set
        // them again.
        newCardsText = null;
        branchEvent = false;
        // Example: with all stats at 50, the first answer to card 101, {0, -10, 0, 15}, gives 50,
        // 40, 50, 65; KINDNESS drops by 1 and 30 days pass.
        int[] effects = currentCard.getRow(decision);
        int[] newStats = new int[4];
        for (int i = 0; i < stats.length; i++) {
            newStats[i] = stats[i] + effects[i];
        }
        setStats(newStats);
        // Unlike the stats, KINDNESS is never clamped.
        prefs.edit()
                .putInt("KINDNESS", prefs.getInt("KINDNESS", 0) + currentCard.getThreshold(decision))
                .putInt("TIME", prefs.getInt("TIME", 0) + DAYS_PER_DECISION)
                .putInt("RUN_DAYS", prefs.getInt("RUN_DAYS", 0) + DAYS_PER_DECISION)
                .apply();
        // carryOut works from the answered card's id; it sets flags, items and queues, but never
        // changes currentCard.
        carryOut(currentCard.getId(), decision);
        // Runs last so the counters include the days this answer added.
        showTime();
    }

    /**
     * decision 0 is the first answer. Cards 110 to 119 give an item on one answer, 120 sets death
     * cause 29, and 121 queues card 450. The pyramid cards enter a room block, while 401, 404, 585
     * and 587 only mark a branch. Ids without a case do nothing beyond their stat changes.
     */
    private void carryOut(int id, int decision) {
        boolean first = decision == 0;
        switch (id) {
            case 110: if (first) addItem(2); break;
            case 111: if (!first) addItem(9); break;
            case 112: if (!first) addItem(7); break;
            case 113: if (first) addItem(5); break;
            case 114: if (first) addItem(6); break;
            case 115: if (first) addItem(8); break;
            case 116: if (first) addItem(11); break;
            case 117: if (first) addItem(3); break;
            case 118: if (first) addItem(4); break;
            case 119: if (first) addItem(10); break;
            case 120: if (first) deathCause = 29; break;
            case 121: if (first) pendingEvent = 450; break;
            case 130: if (first) setFlag("SCROLL_FOUND", true); break;
            case 131:
                if (first) {
                    setFlag("QUEEN_UNLOCKED", true);
                    newCardsText = activity.getString(R.string.new_cards_queen);
                }
                break;
            // Unlike the other flags, this one is written on both answers: true for the first,
            // false for the second.
            case 133: setFlag("SOLDIER_GUILTY", first); break;
            case 150: if (first) enter(0); break;
            case 153: if (first) enter(20); break;
            case 155: if (first) enter(100); break;
            case 157: if (first) enter(200); break;
            case 405: if (first) enter(301); break;
            case 401:
            case 404:
            case 585:
            case 587:
                branchEvent = true;
                break;
            case 139:
                setFlag("DARK_1", true);
                // followUp keeps the card only when a special card was requested before this
                // answer.
                followUp(first ? 140 : 141);
                break;
            case 583:
                if (first) {
                    addItem(1);
                    // Taking item 1 here also lowers the stored AMOUNT_ITEM_3 count by one.
                    prefs.edit().putInt("AMOUNT_ITEM_3", prefs.getInt("AMOUNT_ITEM_3", 0) - 1).apply();
                }
                followUp(first ? 584 : 586);
                break;
        }
    }

    private void enter(int roomBlock) {
        // Stores the block's first location and marks a branch, so isBranchEvent reports true for
        // this answer.
        location = roomBlock;
        branchEvent = true;
    }

    private void followUp(int id) {
        if (specialCardActive) {
            specialCard = card(id);
        }
        // Cleared even when no card is stored, so one activation covers exactly one answer.
        specialCardActive = false;
    }

    public int getDeathCause() {
        return deathCause;
    }

    public void setDeathCause(int cause) {
        deathCause = cause;
    }

    public String getNewCardsText() {
        return newCardsText;
    }

    public int getLocation() {
        return location;
    }

    public void setLocation(int _location) {
        location = _location;
    }

    /**
     * Ends the run's progress and keeps its length among the three longest runs.
     */
    public void clearProgress() {
        // Resets every in-memory run field, the revival included; stats, items, flags and period
        // are left as they are.
        currentCard = NO_CARD;
        location = -1;
        deathCause = 0;
        pendingEvent = 0;
        branchEvent = false;
        specialCardActive = false;
        specialCard = null;
        revivalCount = 1;
        int days = prefs.getInt("RUN_DAYS", 0);
        // Only RUN_DAYS is cleared; TIME keeps growing across runs.
        SharedPreferences.Editor editor = prefs.edit().putInt("RUN_DAYS", 0);
        // Insertion into a three-place table: with records 300, 200 and 100, a run of 250 leaves
        // 300, 250, 200, since 250 takes place 2 and 200 moves to place 3. The loop stops once
        // days reaches 0, so an empty place is never pushed down.
        for (int i = 1; i <= 3 && days > 0; i++) {
            int record = prefs.getInt("RECORD_" + i, 0);
            if (days > record) {
                // The text is rebuilt from the days, so a record moved down gets its text
                // rewritten under its new key.
                editor.putInt("RECORD_" + i, days)
                        .putString("RECORD_" + i + "_TEXT", activity.getString(R.string.record_days, days));
                // The record pushed down moves on to the next place
                days = record;
            }
        }
        editor.apply();
    }
    //endregion

    //region Items
    public int[] getItems() {
        int[] items = new int[4];
        ArrayList<Effect> effects = goalStore.load("MyEffects", Effect.class);
        // Only the first four items are returned, in the order they were added, and empty slots
        // stay 0: items of types 2 and 9 give {2, 9, 0, 0}.
        for (int i = 0; i < items.length && i < effects.size(); i++) {
            items[i] = effects.get(i).getType();
        }
        return items;
    }

    public boolean hasItem(int type) {
        // The stored list is read on every call, so items saved by another GoalStore on the same
        // preferences are seen.
        for (Effect effect : goalStore.load("MyEffects", Effect.class)) {
            if (effect.getType() == type) {
                return true;
            }
        }
        return false;
    }

    private void addItem(int type) {
        // Types already held are skipped, so each item appears once, and itemsChanged is raised
        // only when the list really grew.
        if (!hasItem(type)) {
            ArrayList<Effect> effects = goalStore.load("MyEffects", Effect.class);
            effects.add(new Effect(type));
            goalStore.save("MyEffects", effects);
            itemsChanged = true;
        }
    }

    /**
     * True once after the items changed.
     */
    public boolean itemsChanged() {
        boolean changed = itemsChanged;
        itemsChanged = false;
        return changed;
    }

    public void resetItems() {
        // Saves an empty list rather than removing the key, and still marks the items as changed.
        goalStore.save("MyEffects", new ArrayList());
        itemsChanged = true;
    }
    //endregion

    private boolean flag(String key) {
        // Flags never written read as false.
        return prefs.getBoolean(key, false);
    }

    private void setFlag(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * The year (as on the home screen) and how long this run has lasted.
     */
    private void showTime() {
        // RUN_DAYS of 400 shows 1 year and 35 days. The shown year drops by one for every full 365
        // days of TIME, which clearProgress, unlike RUN_DAYS, leaves in place.
        int days = prefs.getInt("RUN_DAYS", 0);
        ((TextView) activity.findViewById(R.id.year_text)).setText(String.valueOf(1570 - prefs.getInt("TIME", 0) / 365));
        ((TextView) activity.findViewById(R.id.years_count)).setText(String.valueOf(days / 365));
        ((TextView) activity.findViewById(R.id.days_count)).setText(String.valueOf(days % 365));
    }
}
