/*
 * Runs the story's intro and memory sequences as two small state machines, each holding its
 * current phase number in a field. Each call to advanceIntro or advanceMemory switches on the
 * stored phase, builds the next LevelData and then takes that scene's id as the new phase, so the
 * ids written in the cases set the order of scenes. Progress that must outlive the object is kept
 * in the private preferences file "SharedPref". The constructor reads it to pick where the intro
 * starts, some final scenes store completion keys, and the last creator scene either wipes the
 * saved run or turns on infinite mode. Callers read the event, memory and ending flags after each
 * advance to decide what to show next.
 */
package app.story;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.quaradex.stefano.lapse2.R;

import java.util.ArrayList;

/**
 * Each instance starts its phases again on construction; only the starting intro phase depends on
 * what is already stored.
 */
public class GameProgress {
    /**
     * Phase of the intro sequence, equal to the id of the last scene advanceIntro returned; a
     * value with no matching case falls to the default scene, whose id is 5.
     */
    private int introPhase;
    /**
     * Phase of the memory sequence; 0 means no memory is in progress, which lets the next
     * advanceMemory call take its starting point from its argument.
     */
    private int memoryPhase;
    /**
     * Last scene built by advanceIntro; null until that method first runs, and never set by
     * advanceMemory.
     */
    private LevelData currentScene;

    /**
     * Set by the closing text-card intro scenes and by the default intro case; only the
     * constructor clears it, so once true it stays true for this object.
     */
    private boolean eventTriggered;
    /**
     * Set when a memory reaches its last scene or the default memory case; like eventTriggered,
     * only the constructor clears it.
     */
    private boolean memoryCompleted;
    /**
     * Set only when intro phase 45 is played; otherwise it keeps the Java default of false, since
     * the constructor does not assign it.
     */
    private boolean endingReached;

    private SharedPreferences prefs;
    /**
     * Holds the most recent editor; each write path calls prefs.edit() again before using it.
     */
    private SharedPreferences.Editor editor;

    /**
     * Used only to empty the saved effect list during a reset.
     */
    private GoalStore objectStore;

    public GameProgress(Activity activity) {
        // Every key read or written in this class lives in this one private preferences file.
        prefs = activity.getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
        objectStore = new GoalStore(activity);
        // The start phase is chosen in priority order: a just-finished game goes to the creator
        // scenes at 40, a player whose FIRST_INTRO and THIRD_MEMORY are both stored starts at the
        // queen scenes at 26, and anyone else starts at 0. For example, with GAME_JUST_FINISHED
        // false and the other two keys true, introPhase becomes 26.
        if(prefs.getBoolean("GAME_JUST_FINISHED", false)) {
            introPhase = 40;
        } else if(prefs.getBoolean("FIRST_INTRO", false) && prefs.getBoolean("THIRD_MEMORY", false)) {
            introPhase = 26;
        } else {
            introPhase = 0;
        }
        // A memoryPhase of 0 makes the first advanceMemory call read its starting point from its
        // argument.
        memoryPhase = 0;
        eventTriggered = false;
        memoryCompleted = false;
    }

    /**
     * Puts the saved run back to a blank state by writing fixed defaults for counters, memory
     * flags, story flags and side-quest phases; keys not written here keep whatever is stored. It
     * is reached only from intro phase 45 with flag 0.
     */
    private void resetProgress() {
        editor=prefs.edit();
        // Counters go back to zero.
        editor.putInt("TOTAL_DEATH", 0);
        editor.putInt("KINDNESS", 0);
        editor.putInt("TIME", 0);

        // Clearing THIRD_MEMORY means a later constructor can no longer pick the phase-26 start
        // from these keys.
        editor.putBoolean("FIRST_MEMORY", false);
        editor.putBoolean("SECOND_MEMORY", false);
        editor.putBoolean("THIRD_MEMORY", false);

        editor.putBoolean("QUEEN_UNLOCKED", false);
        editor.putBoolean("QUEEN_MEMORY", false);
        editor.putBoolean("ARCHITECT_UNLOCKED", false);
        editor.putBoolean("ADVENTURER_UNLOCKED", false);
        editor.putBoolean("ARCHITECT_TRUST", false);
        editor.putBoolean("ARCHITECT_HURT", false);
        editor.putBoolean("ARCHITECT_UNMASKED", false);
        editor.putBoolean("SCROLL_FOUND", false);
        editor.putBoolean("ADV_IN_LOVE", false);
        editor.putBoolean("SLAVE_UNLOCKED", false);
        editor.putBoolean("SLAVE_TIPS", false);

        editor.putBoolean("DARK_1", false);
        editor.putBoolean("QUEEN_DARK_1", false);
        editor.putBoolean("PYRAMID_OPENED", false);
        editor.putBoolean("PYRAMID_DOOR_FOUND", false);
        editor.putBoolean("SCROLL_DESTROYED", false);
        editor.putBoolean("PYRAMID_STRANGER_THINGS_1", false);
        editor.putBoolean("PYRAMID_STRANGER_THINGS_2", false);
        editor.putBoolean("ARCHITECT_LEAVED", false);

        editor.putBoolean("SOLDIER_GUILTY", false);
        editor.putBoolean("DEAD_MAN_SEEN", false);
        editor.putBoolean("QUEEN_SUSPECTS", false);
        editor.putBoolean("QUEEN_DEAD", false);
        editor.putBoolean("KUMIYO_SEEN", false);
        editor.putBoolean("KUMIYO_BLACK_REVEALED",false);
        editor.putBoolean("KUMIYO_BLACK_UNLOCK",false);
        editor.putBoolean("SLAVE_TRANSLATION", false);
        editor.putBoolean("PYRAMID_SUN", false);
        editor.putBoolean("PYRAMID_MOON", false);

        editor.putBoolean("CAN_GO_END", false);
        editor.putBoolean("SANDSTORM_STARTED", false);
        editor.putBoolean("HUNTRESS_VS_ASSASSIN", false);

        // Side stories with several steps store their progress as integer phases, which are set
        // back to 0.
        editor.putInt("WAR_PHASE", 0);
        editor.putBoolean("WAR_COMPLETED",false);
        editor.putInt("ALLIANCE_PHASE",0);
        editor.putBoolean("POTION_ASKED", false);
        editor.putBoolean("POTION_DELIVERED", false);
        editor.putBoolean("POTION_REFUSED", false);
        editor.putBoolean("LOVE_STARS", false);
        editor.putInt("LOST_CHILD_PHASE", 0);
        editor.putInt("THUNDER_PHASE", 0);
        editor.putBoolean("FIRST_REUNION",false);
        editor.putBoolean("PYRAMIDS_ENTERED",false);
        editor.putInt("KUMIYO_LOVE_PHASE",0);


        editor.putBoolean("COIN_WIN", false);
        editor.putBoolean("COIN_DONE", false);
        editor.putBoolean("COIN_STARTED", false);
        // The reset turns infinite mode off, the reverse of what enableInfiniteMode writes.
        editor.putBoolean("INFINITE_MODE", false);
        // WELCOME_DONE is the one key in the reset that is written as true.
        editor.putBoolean("WELCOME_DONE", true);

        // commit writes synchronously, so these values are on disk before the effect list is
        // touched, unlike the apply calls in the scene cases.
        editor.commit();
        String pref_name = "MyEffects";
        // The effect list stored under "MyEffects" is loaded, cleared and saved back under the
        // same name, so the saved list ends up empty.
        ArrayList<Effect> effectList = objectStore.load(pref_name, Effect.class);
        effectList.clear();
        objectStore.save(pref_name, effectList);
    }

    /**
     * Called from phase 45 with a nonzero flag in place of resetProgress, so the other saved keys
     * are kept and only INFINITE_MODE is switched on.
     */
    private void enableInfiniteMode() {
        editor=prefs.edit();
        editor.putBoolean("INFINITE_MODE", true);
        editor.commit();
    }

    // The id of the returned scene becomes the next intro phase
    public LevelData advanceIntro(int flag) {

        // Each case maps the current phase to one scene and a next phase; flag matters only in
        // phases 1, 2, 30 and 45. The ids skip some numbers, so 2 leads to 4, 4 to 6 and 31 to 33,
        // and the closing ids 7, 35 and 46 have no case and fall to default. Traced from a fresh
        // start with flag 1 each time: 0 gives id 1, 1 gives intro_003 with id 2, 2 gives
        // intro_005 with id 4, 4 gives id 6, and 6 gives the card with id 7.
        switch (introPhase) {
            case 0:
                currentScene = new LevelData(
                        1,
                        R.string.character_08,
                        R.string.intro_001,
                        R.drawable.character_08,
                        R.string.intro_001_l,
                        R.string.intro_001_r,
                        new int[][]{{0,0,0,0},{0,0,0,0}},
                        null
                );
                break;
            case 1:
                // flag 0 and any other value pick different text for the same step; both branches
                // lead to phase 2.
                if(flag==0) {
                    currentScene = new LevelData(
                            2,
                            R.string.character_08,
                            R.string.intro_002,
                            R.drawable.character_08,
                            R.string.intro_002_l,
                            R.string.intro_002_r,
                            new int[][]{{0,0,0,0},{0,0,0,0}},
                            null);
                } else {
                    currentScene = new LevelData(
                            2,
                            R.string.character_08,
                            R.string.intro_003,
                            R.drawable.character_08,
                            R.string.intro_003_l,
                            R.string.intro_003_r,
                            new int[][]{{0,0,0,0},{0,0,0,0}},
                            null);
                }
                break;
            case 2:
                // Both choices lead to phase 4.
                if(flag==0) {
                    currentScene = new LevelData(
                            4,
                            R.string.character_08,
                            R.string.intro_004,
                            R.drawable.character_08,
                            R.string.intro_004_l,
                            R.string.intro_004_r,
                            new int[][]{{0,0,0,0},{0,0,0,0}},
                            null);
                } else {
                    currentScene = new LevelData(
                            4,
                            R.string.character_08,
                            R.string.intro_005,
                            R.drawable.character_08,
                            R.string.intro_005_l,
                            R.string.intro_005_r,
                            new int[][]{{0,0,0,0},{0,0,0,0}},
                            null);
                }
                break;
            case 4:
                currentScene = new LevelData(
                        6,
                        R.string.character_08,
                        R.string.intro_006,
                        R.drawable.character_08,
                        R.string.intro_006_l,
                        R.string.intro_006_r,
                        new int[][]{{0,0,0,0},{0,0,0,0}},
                        null);
                break;
            // The first intro ends with the six-argument LevelData form, which takes one card text
            // where the other scenes take two side texts.
            case 6:
                currentScene = new LevelData(
                        7,
                        R.string.empty_string,
                        R.string.intro_006,
                        R.drawable.event_text_card,
                        R.string.intro_card_007,
                        new int[][]{{0,0,0,0},{0,0,0,0}}
                );
                // FIRST_INTRO is stored so that, together with THIRD_MEMORY, a later constructor
                // can start at phase 26.
                editor = prefs.edit();
                editor.putBoolean("FIRST_INTRO", true);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background.
                editor.apply();
                // eventTriggered lets callers notice that this intro has ended; the next call,
                // from phase 7, lands in the default case.
                eventTriggered = true;
                break;

            // Second intro block, reached only through the constructor's 26 start; it runs 26, 27,
            // 28, 29, 30, 31, 33, 34 and ends at 35.
            case 26:
                currentScene = new LevelData(
                        27,
                        R.string.character_01,
                        R.string.intro_027,
                        R.drawable.character_01,
                        R.string.intro_027_l,
                        R.string.intro_027_r,
                        new int[][]{{0,0,0,0},{0,0,0,0}},
                        null);
                break;
            case 27:
                currentScene = new LevelData(
                        28,
                        R.string.character_01,
                        R.string.intro_028,
                        R.drawable.character_01,
                        R.string.intro_028_l,
                        R.string.intro_028_r,
                        new int[][]{{0,0,0,0},{0,0,0,0}},
                        null);
                break;
            case 28:
                currentScene = new LevelData(
                        29,
                        R.string.character_01,
                        R.string.intro_029,
                        R.drawable.character_01,
                        R.string.intro_029_l,
                        R.string.intro_029_r,
                        new int[][]{{0,0,0,0},{0,0,0,0}},
                        null);
                break;
            case 29:
                currentScene = new LevelData(
                        30,
                        R.string.character_01,
                        R.string.intro_030,
                        R.drawable.character_01,
                        R.string.intro_030_l,
                        R.string.intro_030_r,
                        new int[][]{{0,0,0,0},{0,0,0,0}},
                        null);
                break;
            case 30:
                // Either answer leads to phase 31.
                if(flag == 0) {
                    currentScene = new LevelData(
                            31,
                            R.string.character_01,
                            R.string.intro_031,
                            R.drawable.character_01,
                            R.string.intro_031_l,
                            R.string.intro_031_r,
                            new int[][]{{0,0,0,0},{0,0,0,0}},
                            null);
                } else {
                    currentScene = new LevelData(
                            31,
                            R.string.character_01,
                            R.string.intro_032,
                            R.drawable.character_01,
                            R.string.intro_032_l,
                            R.string.intro_032_r,
                            new int[][]{{0,0,0,0},{0,0,0,0}},
                            null);
                }
                break;
            case 31:
                currentScene = new LevelData(
                        33,
                        R.string.character_01,
                        R.string.intro_033,
                        R.drawable.character_01,
                        R.string.intro_033_l,
                        R.string.intro_033_r,
                        new int[][]{{0,0,0,0},{0,0,0,0}},
                        null);
                break;
            case 33:
                currentScene = new LevelData(
                        34,
                        R.string.character_01,
                        R.string.intro_034,
                        R.drawable.character_01,
                        R.string.intro_034_l,
                        R.string.intro_034_r,
                        new int[][]{{0,0,0,0},{0,0,0,0}},
                        null);
                break;
            // Closing card of the queen block: QUEEN_MEMORY is stored and the event flag set, in
            // the same way as phase 6.
            case 34:
                currentScene = new LevelData(
                        35,
                        R.string.empty_string,
                        R.string.intro_034,
                        R.drawable.event_text_card,
                        R.string.intro_card_035,
                        new int[][]{{0,0,0,0},{0,0,0,0}}
                );
                editor=prefs.edit();
                editor.putBoolean("QUEEN_MEMORY", true);
                editor.apply();
                eventTriggered = true;
                break;
            //NUOVO GIOCO
            case 40:
                // Creator block, reached through the GAME_JUST_FINISHED start; it runs 40 through
                // 46, and the scenes built in phases 41, 42, 43 and 45 pass empty_string for both
                // side texts.
                currentScene = new LevelData(
                        41,
                        R.string.creator,
                        R.string.intro_041,
                        R.drawable.creator,
                        R.string.intro_041_l,
                        R.string.intro_041_r,
                        new int[][]{{0,0,0,0},{0,0,0,0}},
                        null);
                break;
            case 41:
                currentScene = new LevelData(
                        42,
                        R.string.creator,
                        R.string.intro_042,
                        R.drawable.creator,
                        R.string.empty_string,
                        R.string.empty_string,
                        new int[][]{{0,0,0,0},{0,0,0,0}},
                        null);
                break;
            case 42:
                currentScene = new LevelData(
                        43,
                        R.string.creator,
                        R.string.intro_043,
                        R.drawable.creator,
                        R.string.empty_string,
                        R.string.empty_string,
                        new int[][]{{0,0,0,0},{0,0,0,0}},
                        null);
                break;
            case 43:
                currentScene = new LevelData(
                        44,
                        R.string.creator,
                        R.string.intro_044,
                        R.drawable.creator,
                        R.string.empty_string,
                        R.string.empty_string,
                        new int[][]{{0,0,0,0},{0,0,0,0}},
                        null);
                break;
            case 44:
                currentScene = new LevelData(
                        45,
                        R.string.creator,
                        R.string.intro_045,
                        R.drawable.creator,
                        R.string.intro_045_l,
                        R.string.intro_045_r,
                        new int[][]{{0,0,0,0},{0,0,0,0}},
                        null);
                break;
            // Besides building scene 46, this last creator phase applies the player's choice to
            // the saved data.
            case 45:
                currentScene = new LevelData(
                        46,
                        R.string.creator,
                        R.string.intro_046,
                        R.drawable.creator,
                        R.string.empty_string,
                        R.string.empty_string,
                        new int[][]{{0,0,0,0},{0,0,0,0}},
                        null);
                // flag 0 wipes the saved run; any other flag keeps it and turns infinite mode on.
                if(flag == 0) {
                    resetProgress();
                } else {
                    enableInfiniteMode();
                }
                // endingReached is set for either choice; the next call, from phase 46, falls to
                // default.
                endingReached = true;
                break;
            // Any phase without a case, including 7, 35 and 46, gives a card with id 5. Since 5
            // has no case either, every later call returns this same card and keeps eventTriggered
            // true; no preferences are written here.
            default:
                currentScene = new LevelData(
                        5,
                        R.string.empty_string,
                        R.string.intro_006,
                        R.drawable.event_text_card,
                        R.string.intro_card_007,
                        new int[][]{{0,0,0,0},{0,0,0,0}}
                );
                eventTriggered = true;
                break;
        }
        // Taking the scene id here is what moves the machine forward; a case whose id equalled its
        // own phase would return the same scene on every call.
        introPhase = currentScene.getId();
        return currentScene;
    }

    /**
     * father picks the memory to play only while memoryPhase is 0: 0 starts the first memory, 5
     * the second and 10 the third. After that the argument is ignored until the phase returns to
     * 0. For example, with memoryPhase 0 and father 10, the call plays case 10 and sets
     * memoryPhase to 11, and the next call plays case 11 whatever father is.
     */
    public LevelData advanceMemory(int father) {
        // A local rather than currentScene, so a memory never replaces the scene that
        // getCurrentScene returns.
        LevelData currentMemory;
        if(memoryPhase == 0) {
            memoryPhase = father;
        }
        switch(memoryPhase) {
            //first memory intro
            case 0:
                // Each memory opens with a dots card on the memory_card drawable and empty side
                // texts.
                currentMemory = new LevelData(
                        1,
                        R.string.empty_string,
                        R.string.dots,
                        R.drawable.memory_card,
                        R.string.empty_string,
                        R.string.empty_string,
                        new int[][]{{0,0,0,0},{0,0,0,0}},
                        null);
                break;
            case 1:
                currentMemory = new LevelData(
                        2,
                        R.string.unknown_character,
                        R.string.memory_002,
                        R.drawable.character_03b,
                        R.string.empty_string,
                        R.string.empty_string,
                        new int[][]{{0,0,0,0},{0,0,0,0}},
                        null);
                break;
            case 2:
                currentMemory = new LevelData(
                        3,
                        R.string.unknown_character,
                        R.string.memory_003,
                        R.drawable.character_03b,
                        R.string.empty_string,
                        R.string.empty_string,
                        new int[][]{{0,0,0,0},{0,0,0,0}},
                        null);
                break;
            case 3:
                currentMemory = new LevelData(
                        4,
                        R.string.unknown_character,
                        R.string.memory_004,
                        R.drawable.character_03b,
                        R.string.empty_string,
                        R.string.empty_string,
                        new int[][]{{0,0,0,0},{0,0,0,0}},
                        null);
                break;
            // End of the first memory: FIRST_MEMORY is stored and memoryCompleted set. The id 5
            // that becomes the phase is also the opening of the second memory, so a further call
            // plays that opening without consulting father.
            case 4:
                currentMemory = new LevelData(
                        5,
                        R.string.unknown_character,
                        R.string.memory_005,
                        R.drawable.character_03b,
                        R.string.empty_string,
                        R.string.empty_string,
                        new int[][]{{0,0,0,0},{0,0,0,0}},
                        null);
                editor=prefs.edit();
                editor.putBoolean("FIRST_MEMORY", true);
                editor.apply();
                memoryCompleted = true;
                break;

            //second memory intro
            case 5:
                currentMemory = new LevelData(
                        6,
                        R.string.empty_string,
                        R.string.dots,
                        R.drawable.memory_card,
                        R.string.empty_string,
                        R.string.empty_string,
                        new int[][]{{0,0,0,0},{0,0,0,0}},
                        null);
                break;
            case 6:
                currentMemory =new LevelData(
                        7,
                        R.string.unknown_character,
                        R.string.memory_007,
                        R.drawable.character_03b,
                        R.string.empty_string,
                        R.string.empty_string,
                        new int[][]{{0,0,0,0},{0,0,0,0}},
                        null);
                break;
            case 7:
                currentMemory = new LevelData(
                        8,
                        R.string.unknown_character,
                        R.string.memory_008,
                        R.drawable.character_03b,
                        R.string.empty_string,
                        R.string.empty_string,
                        new int[][]{{0,0,0,0},{0,0,0,0}},
                        null);
                break;
            case 8:
                currentMemory = new LevelData(
                        9,
                        R.string.unknown_character,
                        R.string.memory_009,
                        R.drawable.character_03b,
                        R.string.empty_string,
                        R.string.empty_string,
                        new int[][]{{0,0,0,0},{0,0,0,0}},
                        null);
                break;
            case 9:
                currentMemory = new LevelData(
                        10,
                        R.string.unknown_character,
                        R.string.memory_010,
                        R.drawable.character_03b,
                        R.string.empty_string,
                        R.string.empty_string,
                        new int[][]{{0,0,0,0},{0,0,0,0}},
                        null);
                editor=prefs.edit();
                editor.putBoolean("SECOND_MEMORY", true);
                editor.apply();
                memoryCompleted = true;
                break;

            //third memory intro
            case 10:
                currentMemory = new LevelData(
                        11,
                        R.string.empty_string,
                        R.string.dots,
                        R.drawable.memory_card,
                        R.string.empty_string,
                        R.string.empty_string,
                        new int[][]{{0,0,0,0},{0,0,0,0}},
                        null);
                break;
            // From here on the third memory names its speaker with character_03 instead of
            // unknown_character, keeping the same drawable.
            case 11:
                currentMemory = new LevelData(
                        12,
                        R.string.character_03,
                        R.string.memory_012,
                        R.drawable.character_03b,
                        R.string.empty_string,
                        R.string.empty_string,
                        new int[][]{{0,0,0,0},{0,0,0,0}},
                        null);
                break;
            case 12:
                currentMemory = new LevelData(
                        13,
                        R.string.character_03,
                        R.string.memory_013,
                        R.drawable.character_03b,
                        R.string.empty_string,
                        R.string.empty_string,
                        new int[][]{{0,0,0,0},{0,0,0,0}},
                        null);
                break;
            case 13:
                currentMemory = new LevelData(
                        14,
                        R.string.character_03,
                        R.string.memory_014,
                        R.drawable.character_03b,
                        R.string.empty_string,
                        R.string.empty_string,
                        new int[][]{{0,0,0,0},{0,0,0,0}},
                        null);
                break;
            case 14:
                currentMemory = new LevelData(
                        15,
                        R.string.character_03,
                        R.string.memory_015,
                        R.drawable.character_03b,
                        R.string.empty_string,
                        R.string.empty_string,
                        new int[][]{{0,0,0,0},{0,0,0,0}},
                        null);
                // THIRD_MEMORY stored here is the second key the constructor needs for the
                // phase-26 intro start.
                editor=prefs.edit();
                editor.putBoolean("THIRD_MEMORY", true);
                editor.apply();
                memoryCompleted = true;
                break;
            // Reached after phase 15, or when memoryPhase was 0 and father has no case, such as 15
            // or a negative value. It returns id 0, which sets memoryPhase back to 0 so the
            // following call reads father again, and it sets memoryCompleted.
            default:
                currentMemory = new LevelData(
                        0,
                        R.string.unknown_character,
                        R.string.dots,
                        R.drawable.memory_card,
                        R.string.empty_string,
                        R.string.empty_string,
                        new int[][]{{0,0,0,0},{0,0,0,0}},
                        null);
                memoryCompleted = true;
                break;
        }

        // The new phase comes from the returned id, so phase 14 becomes 15 and the next call lands
        // in default.
        memoryPhase = currentMemory.getId();
        return currentMemory;
    }

    /**
     * Returns the last intro scene, or null before the first advanceIntro call; memory scenes
     * never appear here.
     */
    public LevelData getCurrentScene() {
        return  currentScene;
    }

    public boolean isEventTriggered() {
        return eventTriggered;
    }
    /**
     * Stays true after the first completed memory, because only the constructor clears it.
     */
    public boolean isMemoryCompleted() {return memoryCompleted; }
    public boolean isEndingReached() {
        return endingReached;
    }
}
