/*
 * Runs a branching room-by-room story: each advanceRoom call takes the current room id and the
 * player's last choice, and returns the next LevelData, or null. Progress that must outlive the
 * session goes to SharedPreferences under "SharedPref": pyramid completion flags, story progress,
 * kindness, character unlocks and a few seen markers. Goal records are handled through a GoalStore
 * list. A caller first picks a starting room with setCurrentRoomId, then calls advanceRoom once
 * per player choice. Between calls it reads getGoalText, getSpecialRoomId, getEndingVariant,
 * isExitReached and isUnknownRoom to decide what to show. Inside pyramids 1 and 2, the choices
 * array records the path taken and is compared against fixed patterns to pick the room that
 * follows.
 */
package app.story;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

import com.quaradex.stefano.lapse2.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Each instance keeps its own navigation state in fields: current id, choices, flags and ending
 * variant. Anything that must persist is written to SharedPreferences as soon as it changes.
 */
public class RoomController {

    /**
     * Set true each time advanceRoom produces an exit room (id 7 or 27). Nothing in this class
     * sets it back to false except setExitReached.
     */
    private boolean exitReached;
    /**
     * Set true only by the final else branch of advanceRoom. No code in this class clears it, so
     * once set, isUnknownRoom keeps returning true for the life of the instance.
     */
    private boolean unknownRoom;
    /**
     * -1 means no room. Ids 0, 20, 100, 200, 301 and 302 have branches in advanceRoom, but no
     * branch ever produces them, so they can only be entered through setCurrentRoomId. Calling
     * advanceRoom while this is -1 falls into the unknown-room branch.
     */
    private int currentRoomId;
    /**
     * 0 at start. Set to 14 when the text-card branch of room 4 or room 24 is taken, and to 127
     * when room 126 is left. advanceRoom never resets it; only setSpecialRoomId does.
     */
    private int specialRoomId;
    /**
     * Stays 0 until the story leaves room 230 (becomes 2), room 253 by the first choice (becomes
     * 1), or room 261 (becomes 3).
     */
    private int endingVariant;
    /**
     * Holds the title of the goal most recently moved into state 2 for the first time. Leaving
     * room 12 or 32 sets it back to null.
     */
    private String goalText;
    /**
     * Source of the preferences, the GoalStore and the application context that playSound uses to
     * create players.
     */
    private Activity activity;
    private SharedPreferences prefs;
    /**
     * The LevelData returned by the latest advanceRoom call; each call overwrites it.
     */
    private LevelData currentRoom;

    private GoalStore goalStore;
    /**
     * Raw list whose items are cast to GoalItem. completeGoal and startGoal reload it before each
     * read-modify-save, so the copy loaded by the constructor is never what gets saved.
     */
    private ArrayList goals;
    /**
     * Kept as a field, but every write first takes a fresh editor from prefs.edit(), so no state
     * carries over between writes.
     */
    private SharedPreferences.Editor editor;

    /**
     * In-memory copies of PYRAMID_SUN and PYRAMID_MOON, read once in the constructor. Success in
     * room 11 or 31 sets both the field and the preference, so the current session and later ones
     * agree.
     */
    private boolean pyramidSunDone;
    private boolean pyramidMoonDone;
    /**
     * Refreshed by loadCharacterAssets. It selects the texts in rooms 110, 116 and 119 as well as
     * the character resources.
     */
    private boolean soldierGuilty;

    /**
     * Resource ids chosen by loadCharacterAssets from soldierGuilty. Rooms 110 to 116 pass them to
     * LevelData as a pair.
     */
    private int characterNameRes;
    private int characterImageRes;

    // Shared choice state used to resolve room patterns.
    private int[] choices = {0, 0, 0, 0};

    // Pyramid 1 solution patterns.
    private int[] patternFirstRoom = {2, 2, 1, 1};
    /**
     * Slot i of choices holds 1 when the player left the (i+1)-th fork room of a pyramid with
     * choice 0, and 2 for any other choice. In pyramid 1 the fork rooms are 1 to 4. This pattern
     * and patternShared both send the player to exit room 7.
     */
    private int[] patternBack = {1, 1, 1, 1};
    /**
     * Leads to room 16. Its contents equal patternTip2, so the same path reaches the tip room in
     * either pyramid.
     */
    private int[] patternTip1 = {1, 1, 1, 2};
    /**
     * This pattern or patternBranchB leads to text card room 14 and sets specialRoomId to 14.
     */
    private int[] patternBranchA = {1, 2, 1, 2};
    private int[] patternBranchB = {2, 1, 2, 2};
    /**
     * Also checked in pyramid 2, where it leads to exit room 27 together with patternEndingOne.
     */
    private int[] patternShared = {2, 1, 1, 2};

    // Pyramid 2 solution patterns.
    private int[] patternKhonsuTip = {2, 2, 1, 2};
    /**
     * This pattern or patternShared leads to exit room 27 in pyramid 2.
     */
    private int[] patternEndingOne = {2, 2, 2, 2};
    /**
     * Leads to tip room 36 in pyramid 2.
     */
    private int[] patternTip2 = {1, 1, 1, 2};
    /**
     * This pattern or patternMoonB leads to text card room 34 and sets specialRoomId to 14.
     */
    private int[] patternMoonA = {2, 1, 1, 1};
    private int[] patternMoonB = {1, 1, 2, 2};

    /**
     * Reads the persisted flags right away. A preference changed later by other code is only seen
     * where this class reads prefs again, as in loadCharacterAssets, room 11/31 kindness checks,
     * and the CHAR_0 test.
     */
    public RoomController(Activity activity) {
        this.activity = activity;
        // Mode 0 is Context.MODE_PRIVATE, so the file is private to the app.
        this.prefs = activity.getSharedPreferences("SharedPref", 0);
        this.goalStore = new GoalStore(activity);
        this.goals = goalStore.load("MyGoals", GoalItem.class);
        this.exitReached = false;
        this.unknownRoom = false;
        // Starts with no room. The caller must set an entry id before the first advanceRoom,
        // otherwise the unknown-room branch runs.
        this.currentRoomId = -1;
        this.specialRoomId = 0;
        this.endingVariant = 0;
        this.pyramidSunDone = prefs.getBoolean("PYRAMID_SUN", false);
        this.pyramidMoonDone = prefs.getBoolean("PYRAMID_MOON", false);
        // Must come after prefs is assigned, because it reads SOLDIER_GUILTY from it.
        loadCharacterAssets();
    }

    /**
     * Read-modify-write of STORY_PROGRESS, starting from 0 when absent. For example, 4 becomes 5.
     * apply() updates the in-memory preferences at once and writes to disk in the background.
     */
    private void incrementStoryProgress() {
        editor = prefs.edit();
        editor.putInt("STORY_PROGRESS", prefs.getInt("STORY_PROGRESS", 0) + 1);
        editor.apply();
    }

    /**
     * Plays only when EFFECTS is true, which is the default when the key is missing. Each call
     * creates its own MediaPlayer, so overlapping sounds do not share a player. The completion
     * listener releases each one once it finishes.
     */
    private void playSound(int resId) {
        if (prefs.getBoolean("EFFECTS", true)) {
            MediaPlayer mediaPlayer = MediaPlayer.create(activity.getApplicationContext(), resId);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // stop, reset, then release frees the player's native resources. Once
                    // released, the player must not be used again.
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                }
            });
            mediaPlayer.start();
        }
    }

    /**
     * Runs from the constructor and again when room 102 is left. A SOLDIER_GUILTY value written
     * after construction therefore takes effect before room 110 first uses the character
     * resources.
     */
    private void loadCharacterAssets() {
        soldierGuilty = prefs.getBoolean("SOLDIER_GUILTY", false);

        if (soldierGuilty) {
            characterNameRes = R.string.character_15;
            characterImageRes = R.drawable.room_soldier;
        } else {
            characterNameRes = R.string.character_16;
            characterImageRes = R.drawable.room_sculptor;
        }
    }

    /**
     * Reloads the goal list, then marks every item with a matching id as state 2 and saves. The
     * first completion adds one to STORY_PROGRESS and stores the title in goalText. Repeat calls
     * for a goal already in state 2 change neither.
     */
    private void completeGoal(int goalId) {
        goals = goalStore.load("MyGoals", GoalItem.class);

        // No break, so every item with the same id is updated, and the list is saved once per
        // match.
        for (Object goalObject : goals) {
            GoalItem goal = (GoalItem) goalObject;

            if (goal.getId() == goalId) {
                // This guard stops a replayed success from counting progress twice. For example,
                // goal 901 already at 2 leaves STORY_PROGRESS and goalText unchanged.
                if (goal.getState() != 2) {
                    incrementStoryProgress();
                    goalText = goal.getTitle();
                }

                // Set and saved even when the state is already 2, so the stored list is rewritten
                // on each matching call.
                goal.setState(2);
                goalStore.save("MyGoals", goals);
            }
        }
    }

    /**
     * Moves matching goals from state 0 to state 1 and saves. Goals already at 1 or 2 are left as
     * they are, and in that case nothing is saved.
     */
    private void startGoal(int goalId) {
        goals = goalStore.load("MyGoals", GoalItem.class);

        for (Object goalObject : goals) {
            GoalItem goal = (GoalItem) goalObject;

            if (goal.getId() == goalId && goal.getState() == 0) {
                if (goal.getState() != 2) {
                    goal.setState(1);
                }

                goalStore.save("MyGoals", goals);
            }
        }
    }

    public int getCurrentRoomId() {
        return currentRoomId;
    }

    /**
     * null until completeGoal first records a title. Also null again after room 12 or 32 is left.
     */
    public String getGoalText() {
        return goalText;
    }

    // Resolve the next room based on the current room and the last user choice.
    public LevelData advanceRoom(int previousChoice) {
        // Room 0 leads to room 1 whatever the choice, and leaves choices untouched.
        if (currentRoomId == 0) {
            currentRoom = new LevelData(1, R.string.pyramid_1, R.string.room_001, R.drawable.room_bi,
                    R.string.go_left, R.string.go_right,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 1) {
            // Both branches build the same room. The only effect of the choice here is the value
            // stored in choices[0].
            if (previousChoice == 0) {
                currentRoom = new LevelData(2, R.string.pyramid_1, R.string.room_002, R.drawable.room_bi,
                        R.string.go_left, R.string.go_right,
                        new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
                choices[0] = 1;
            } else {
                currentRoom = new LevelData(2, R.string.pyramid_1, R.string.room_002, R.drawable.room_bi,
                        R.string.go_left, R.string.go_right,
                        new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
                choices[0] = 2;
            }
        } else if (currentRoomId == 2) {
            // The choice picks between two variants of the next room, each with its own text,
            // image and option labels. It also stores choices[1].
            if (previousChoice == 0) {
                currentRoom = new LevelData(3, R.string.pyramid_1, R.string.room_003_l, R.drawable.room_bisx,
                        R.string.go_left, R.string.go_on,
                        new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
                choices[1] = 1;
            } else {
                currentRoom = new LevelData(3, R.string.pyramid_1, R.string.room_003_r, R.drawable.room_bidx,
                        R.string.go_on, R.string.go_right,
                        new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
                choices[1] = 2;
            }
        } else if (currentRoomId == 3) {
            // The next room is fixed; only choices[2] depends on the choice.
            currentRoom = new LevelData(4, R.string.pyramid_1, R.string.room_004, R.drawable.room_bi,
                    R.string.go_left, R.string.go_right,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
            if (previousChoice == 0) {
                choices[2] = 1;
            } else {
                choices[2] = 2;
            }
        } else if (currentRoomId == 4) {
            // choices[3] is filled before the pattern checks, so all four slots reflect the
            // current walk. Every path to room 4 starts at room 1 and passes rooms 2 and 3, so
            // each slot has been rewritten.
            if (previousChoice == 0) {
                choices[3] = 1;
            } else {
                choices[3] = 2;
            }

            // Checks run in order and the first match wins. Example: choices 2, 2, 1 from rooms 1
            // to 3 followed by choice 0 here give {2,2,1,1}, which equals patternFirstRoom.
            if (Arrays.equals(choices, patternFirstRoom)) {
                // Once the sun pyramid is done, the player skips the look-and-touch sequence and
                // goes straight to room 12.
                if (pyramidSunDone) {
                    currentRoom = new LevelData(12, R.string.pyramid_1, R.string.room_015,
                            R.drawable.room_ra_on, R.string.go_back, R.string.go_back,
                            new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
                } else {
                    currentRoom = new LevelData(8, R.string.pyramid_1, R.string.room_008,
                            R.drawable.room_ra_off, R.string.go_look, R.string.go_back,
                            new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
                }
            } else if (Arrays.equals(choices, patternBack) || Arrays.equals(choices, patternShared)) {
                currentRoom = new LevelData(7, R.string.pyramid_1, R.string.room_007,
                        R.drawable.room_exit, R.string.go_exit, R.string.go_back,
                        new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
                exitReached = true;
            } else if (Arrays.equals(choices, patternTip1)) {
                currentRoom = new LevelData(16, R.string.pyramid_1, R.string.room_016,
                        R.drawable.room_tip_p1, R.string.go_look, R.string.go_back,
                        new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
            } else if (Arrays.equals(choices, patternBranchA) || Arrays.equals(choices, patternBranchB)) {
                // Uses the six-argument LevelData constructor, as all text-card rooms in this
                // method do.
                currentRoom = new LevelData(14, R.string.empty_string, R.string.room_004,
                        R.drawable.event_text_card, R.string.room_014,
                        new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}});
                specialRoomId = 14;
            } else {
                // Any path that matches no pattern leads to room 5, which only leads back to room
                // 1.
                currentRoom = new LevelData(5, R.string.pyramid_1, R.string.room_005,
                        R.drawable.room_back, R.string.go_back, R.string.go_back,
                        new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
            }
        } else if (currentRoomId == 5) {
            // Returns to room 1 with a different text from the first entry. The old choices stay
            // until rooms 1 to 4 rewrite them.
            currentRoom = new LevelData(1, R.string.pyramid_1, R.string.room_006, R.drawable.room_bi,
                    R.string.go_left, R.string.go_right,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
            playSound(R.raw.mouse_1);
        } else if (currentRoomId == 16) {
            // Choice 0 shows the zoomed tip image under room id 5, so the next step goes back to
            // room 1. The other choice goes back to room 1 immediately.
            if (previousChoice == 0) {
                currentRoom = new LevelData(5, R.string.pyramid_1, R.string.room_016,
                        R.drawable.room_tip_p1_zoom, R.string.go_back, R.string.go_back,
                        new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
            } else {
                currentRoom = new LevelData(1, R.string.pyramid_1, R.string.room_006, R.drawable.room_bi,
                        R.string.go_left, R.string.go_right,
                        new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
                playSound(R.raw.mouse_1);
            }
        } else if (currentRoomId == 7) {
            if (previousChoice == 0) {
                // Returning null also sets currentRoomId to -1 but leaves unknownRoom false.
                // Callers can tell this exit apart from an unknown room through isExitReached and
                // isUnknownRoom.
                currentRoom = null;
            } else {
                currentRoom = new LevelData(1, R.string.pyramid_1, R.string.room_006, R.drawable.room_bi,
                        R.string.go_left, R.string.go_right,
                        new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
                playSound(R.raw.mouse_1);
            }
        } else if (currentRoomId == 8) {
            // Choice 0 starts the text cards 9 and 10 before touch room 11. Any other choice goes
            // to the exit.
            if (previousChoice == 0) {
                currentRoom = new LevelData(9, R.string.pyramid_1, R.string.room_008, R.drawable.event_text_card,
                        R.string.text_room_1, new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}});
            } else {
                currentRoom = new LevelData(7, R.string.pyramid_1, R.string.room_007, R.drawable.room_exit,
                        R.string.go_exit, R.string.go_back,
                        new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
                exitReached = true;
            }
        } else if (currentRoomId == 9) {
            currentRoom = new LevelData(10, R.string.pyramid_1, R.string.room_008, R.drawable.event_text_card,
                    R.string.text_room_2, new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}});
        } else if (currentRoomId == 10) {
            currentRoom = new LevelData(11, R.string.pyramid_1, R.string.room_009, R.drawable.room_ra_off,
                    R.string.go_touch, R.string.go_back,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 11) {
            // Read at the moment of the touch, with 0 when the key is missing.
            int kindness = prefs.getInt("KINDNESS", 0);

            if (previousChoice == 0) {
                // Zero counts as success here. For example, kindness 0 or 2 lights the room, while
                // -1 sends the player back to room 8.
                if (kindness >= 0) {
                    currentRoom = new LevelData(12, R.string.pyramid_1, R.string.room_012, R.drawable.room_ra_on,
                            R.string.go_back, R.string.go_back,
                            new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
                    playSound(R.raw.end_effect_try);
                    // Runs before the flag is saved, so goalText holds the goal title when room 12
                    // is returned. It is cleared again only when room 12 is left.
                    completeGoal(901);
                    editor = prefs.edit();
                    pyramidSunDone = true;
                    editor.putBoolean("PYRAMID_SUN", true);
                    editor.apply();
                } else {
                    // Failure returns to room 8 with a different text. The player can try again,
                    // and goal 901 is at least started.
                    currentRoom = new LevelData(8, R.string.pyramid_1, R.string.room_013, R.drawable.room_ra_off,
                            R.string.go_look, R.string.go_back,
                            new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
                    startGoal(901);
                    playSound(R.raw.cough);
                }
            } else {
                // Any choice other than 0 at the touch room leaves through the exit.
                currentRoom = new LevelData(7, R.string.pyramid_1, R.string.room_007, R.drawable.room_exit,
                        R.string.go_exit, R.string.go_back,
                        new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
                exitReached = true;
            }
        } else if (currentRoomId == 12) {
            currentRoom = new LevelData(7, R.string.pyramid_1, R.string.room_007, R.drawable.room_exit,
                    R.string.go_exit, R.string.go_back,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
            // Clearing here keeps the title of goal 901 from showing again after the player leaves
            // the lit room.
            goalText = null;
            exitReached = true;
        } else if (currentRoomId == 20) {
            // Pyramid 2 entry. It fills the same choices array that pyramid 1 uses.
            currentRoom = new LevelData(21, R.string.pyramid_2, R.string.room_001, R.drawable.room_bi,
                    R.string.go_left, R.string.go_right,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 21) {
            // Unlike room 1, the two branches differ in text and image as well as in choices[0].
            if (previousChoice == 0) {
                currentRoom = new LevelData(22, R.string.pyramid_2, R.string.room_002, R.drawable.room_bi,
                        R.string.go_left, R.string.go_right,
                        new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
                choices[0] = 1;
            } else {
                currentRoom = new LevelData(22, R.string.pyramid_2, R.string.room_003_l, R.drawable.room_bisx,
                        R.string.go_left, R.string.go_on,
                        new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
                choices[0] = 2;
            }
        } else if (currentRoomId == 22) {
            // The next room is the same for both choices. The choice is only recorded, and the
            // sound plays either way.
            currentRoom = new LevelData(23, R.string.pyramid_2, R.string.room_011, R.drawable.room_bi,
                    R.string.go_left, R.string.go_right,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
            if (previousChoice == 0) {
                choices[1] = 1;
            } else {
                choices[1] = 2;
            }
            playSound(R.raw.mouse_2);
        } else if (currentRoomId == 23) {
            currentRoom = new LevelData(24, R.string.pyramid_2, R.string.room_004, R.drawable.room_bi,
                    R.string.go_left, R.string.go_right,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
            if (previousChoice == 0) {
                choices[2] = 1;
            } else {
                choices[2] = 2;
            }
        } else if (currentRoomId == 24) {
            if (previousChoice == 0) {
                choices[3] = 1;
            } else {
                choices[3] = 2;
            }

            // Same first-match order as in room 4. Example: choices 2, 2, 1 and then a non-zero
            // choice here give {2,2,1,2}, which matches patternKhonsuTip.
            if (Arrays.equals(choices, patternKhonsuTip)) {
                if (pyramidMoonDone) {
                    currentRoom = new LevelData(32, R.string.pyramid_2, R.string.room_017,
                            R.drawable.room_khonsu_on, R.string.go_back, R.string.go_back,
                            new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
                } else {
                    currentRoom = new LevelData(28, R.string.pyramid_2, R.string.room_010,
                            R.drawable.room_khonsu_off, R.string.go_look, R.string.go_back,
                            new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
                }
            } else if (Arrays.equals(choices, patternEndingOne) || Arrays.equals(choices, patternShared)) {
                currentRoom = new LevelData(27, R.string.pyramid_2, R.string.room_007, R.drawable.room_exit,
                        R.string.go_exit, R.string.go_back,
                        new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
                exitReached = true;
            } else if (Arrays.equals(choices, patternTip2)) {
                currentRoom = new LevelData(36, R.string.pyramid_2, R.string.room_016, R.drawable.room_tip_p2,
                        R.string.go_look, R.string.go_back,
                        new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
            } else if (Arrays.equals(choices, patternMoonA) || Arrays.equals(choices, patternMoonB)) {
                // specialRoomId gets 14 here too, so callers see the same value for the text card
                // in either pyramid.
                currentRoom = new LevelData(34, R.string.empty_string, R.string.room_004,
                        R.drawable.event_text_card, R.string.room_014,
                        new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}});
                specialRoomId = 14;
            } else {
                currentRoom = new LevelData(25, R.string.pyramid_2, R.string.room_005, R.drawable.room_back,
                        R.string.go_back, R.string.go_back,
                        new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
            }
        } else if (currentRoomId == 25) {
            // Returns to room 21. As in pyramid 1, the choices are rewritten on the way back to
            // room 24.
            currentRoom = new LevelData(21, R.string.pyramid_2, R.string.room_006, R.drawable.room_bi,
                    R.string.go_left, R.string.go_right,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
            playSound(R.raw.mouse_1);
        } else if (currentRoomId == 27) {
            if (previousChoice == 0) {
                // As in room 7, null with currentRoomId -1 and unknownRoom unchanged.
                currentRoom = null;
            } else {
                currentRoom = new LevelData(21, R.string.pyramid_2, R.string.room_006, R.drawable.room_bi,
                        R.string.go_left, R.string.go_right,
                        new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
                playSound(R.raw.mouse_1);
            }
        } else if (currentRoomId == 28) {
            if (previousChoice == 0) {
                currentRoom = new LevelData(29, R.string.pyramid_2, R.string.room_010, R.drawable.event_text_card,
                        R.string.text_room_1, new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}});
            } else {
                currentRoom = new LevelData(27, R.string.pyramid_2, R.string.room_007, R.drawable.room_exit,
                        R.string.go_exit, R.string.go_back,
                        new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
                exitReached = true;
            }
        } else if (currentRoomId == 29) {
            currentRoom = new LevelData(30, R.string.pyramid_2, R.string.room_010, R.drawable.event_text_card,
                    R.string.text_room_3, new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}});
        } else if (currentRoomId == 30) {
            currentRoom = new LevelData(31, R.string.pyramid_2, R.string.room_009, R.drawable.room_khonsu_off,
                    R.string.go_touch, R.string.go_back,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 31) {
            // The mirror of room 11, with the opposite kindness test.
            int kindness = prefs.getInt("KINDNESS", 0);

            if (previousChoice == 0) {
                // Succeeds at zero or below. Kindness 0 therefore passes both pyramids, while 3
                // passes the sun test and fails this one.
                if (kindness <= 0) {
                    currentRoom = new LevelData(32, R.string.pyramid_2, R.string.room_012, R.drawable.room_khonsu_on,
                            R.string.go_back, R.string.go_back,
                            new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
                    playSound(R.raw.end_effect_try);
                    // Runs before the flag is saved, so goalText carries the goal title until room
                    // 32 is left.
                    completeGoal(902);
                    editor = prefs.edit();
                    pyramidMoonDone = true;
                    editor.putBoolean("PYRAMID_MOON", true);
                    editor.apply();
                } else {
                    currentRoom = new LevelData(28, R.string.pyramid_2, R.string.room_013, R.drawable.room_khonsu_off,
                            R.string.go_look, R.string.go_back,
                            new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
                    startGoal(902);
                    playSound(R.raw.cough);
                }
            } else {
                currentRoom = new LevelData(27, R.string.pyramid_2, R.string.room_007, R.drawable.room_exit,
                        R.string.go_exit, R.string.go_back,
                        new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
                exitReached = true;
            }
        } else if (currentRoomId == 32) {
            currentRoom = new LevelData(27, R.string.pyramid_2, R.string.room_007, R.drawable.room_exit,
                    R.string.go_exit, R.string.go_back,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
            // Clears the title of goal 902 when the lit room is left.
            goalText = null;
            exitReached = true;
        } else if (currentRoomId == 36) {
            if (previousChoice == 0) {
                currentRoom = new LevelData(25, R.string.pyramid_2, R.string.room_016, R.drawable.room_tip_p2_zoom,
                        R.string.go_back, R.string.go_back,
                        new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
            } else {
                currentRoom = new LevelData(21, R.string.pyramid_2, R.string.room_006, R.drawable.room_bi,
                        R.string.go_left, R.string.go_right,
                        new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
                playSound(R.raw.mouse_1);
            }
        } else if (currentRoomId == 100) {
            // Third section: rooms 100 to 103 follow each other whatever the choice, and choices
            // is not used.
            currentRoom = new LevelData(101, R.string.pyramid_3, R.string.room_101,
                    R.drawable.room_bi_big, R.string.go_left, R.string.go_right,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 101) {
            currentRoom = new LevelData(102, R.string.pyramid_3, R.string.room_102,
                    R.drawable.room_bi_big, R.string.go_left, R.string.go_right,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 102) {
            currentRoom = new LevelData(103, R.string.pyramid_3, R.string.room_103,
                    R.drawable.room_bi_big, R.string.go_left, R.string.go_right,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
            // Refreshes the guilt flag and character resources just before room 110 first uses
            // them.
            loadCharacterAssets();
        } else if (currentRoomId == 103) {
            // Name and image come from loadCharacterAssets, not from fixed resource ids.
            currentRoom = new LevelData(110, characterNameRes, R.string.room_110, characterImageRes,
                    R.string.room_110_l, R.string.room_110_r,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 110) {
            // The guilt flag changes only the text; the id and the options stay the same.
            if (soldierGuilty) {
                currentRoom = new LevelData(111, characterNameRes, R.string.room_111, characterImageRes,
                        R.string.room_111_l, R.string.room_111_r,
                        new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
            } else {
                currentRoom = new LevelData(111, characterNameRes, R.string.room_112, characterImageRes,
                        R.string.room_111_l, R.string.room_111_r,
                        new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
            }
        } else if (currentRoomId == 111) {
            // Choice 0 skips room 113. Both routes end up at room 114.
            if (previousChoice == 0) {
                currentRoom = new LevelData(114, characterNameRes, R.string.room_114, characterImageRes,
                        R.string.room_114_l, R.string.room_114_r,
                        new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
            } else {
                currentRoom = new LevelData(113, characterNameRes, R.string.room_113, characterImageRes,
                        R.string.room_113_l, R.string.room_113_r,
                        new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
            }
        } else if (currentRoomId == 113) {
            // Both choices lead to room 114; only the text differs.
            if (previousChoice == 0) {
                currentRoom = new LevelData(114, characterNameRes, R.string.room_114, characterImageRes,
                        R.string.room_114_l, R.string.room_114_r,
                        new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
            } else {
                currentRoom = new LevelData(114, characterNameRes, R.string.room_115, characterImageRes,
                        R.string.room_114_l, R.string.room_114_r,
                        new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
            }
        } else if (currentRoomId == 114) {
            currentRoom = new LevelData(116, characterNameRes, R.string.room_116, characterImageRes,
                    R.string.room_116_l, R.string.room_116_r,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 116) {
            // Shows one of two text cards depending on the guilt flag. Either card continues to
            // room 119.
            if (soldierGuilty) {
                currentRoom = new LevelData(117, R.string.empty_string, R.string.room_116,
                        R.drawable.event_text_card, R.string.card_room_117,
                        new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}});
            } else {
                currentRoom = new LevelData(117, R.string.empty_string, R.string.room_116,
                        R.drawable.event_text_card, R.string.card_room_118,
                        new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}});
            }
        } else if (currentRoomId == 117) {
            currentRoom = new LevelData(119, R.string.pyramid_3, R.string.room_119,
                    R.drawable.room_go, R.string.go_on, R.string.go_back,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 119) {
            // The text of room 120 depends on the guilt flag; the next step is the same.
            if (soldierGuilty) {
                currentRoom = new LevelData(120, R.string.pyramid_3, R.string.room_120,
                        R.drawable.room_bi_big, R.string.go_left, R.string.go_right,
                        new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
            } else {
                currentRoom = new LevelData(120, R.string.pyramid_3, R.string.room_121,
                        R.drawable.room_bi_big, R.string.go_left, R.string.go_right,
                        new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
            }
        } else if (currentRoomId == 120) {
            currentRoom = new LevelData(123, R.string.pyramid_3, R.string.room_123,
                    R.drawable.room_bi_big, R.string.go_left, R.string.go_right,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 123) {
            currentRoom = new LevelData(124, R.string.unknown_character, R.string.room_124,
                    R.drawable.room_kumiyo_hood, R.string.room_124_l, R.string.room_124_r,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 124) {
            currentRoom = new LevelData(125, R.string.unknown_character, R.string.room_125,
                    R.drawable.room_kumiyo_hood, R.string.room_125_l, R.string.room_125_r,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 125) {
            currentRoom = new LevelData(126, R.string.unknown_character, R.string.room_126,
                    R.drawable.room_kumiyo_hood, R.string.room_126_l, R.string.room_126_r,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 126) {
            currentRoom = new LevelData(127, R.string.unknown_character, R.string.room_127,
                    R.drawable.room_kumiyo_hood, R.string.room_127_l, R.string.room_127_r,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
            // Records in preferences that room 127 was reached. specialRoomId is set to 127 on the
            // same step.
            editor = prefs.edit();
            editor.putBoolean("DEAD_MAN_SEEN", true);
            editor.apply();
            specialRoomId = 127;
        } else if (currentRoomId == 200) {
            // Ending section entry. Rooms 200 to 218 follow each other regardless of choice.
            currentRoom = new LevelData(201, R.string.pyramid_3, R.string.room_101,
                    R.drawable.room_bi_big, R.string.go_left, R.string.go_right,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 201) {
            currentRoom = new LevelData(202, R.string.pyramid_3, R.string.room_102,
                    R.drawable.room_bi_big, R.string.go_left, R.string.go_right,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 202) {
            currentRoom = new LevelData(203, R.string.pyramid_3, R.string.ending_203,
                    R.drawable.room_hourglass_min, R.string.ending_203_l, R.string.ending_203_r,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 203) {
            currentRoom = new LevelData(204, R.string.pyramid_3, R.string.ending_204,
                    R.drawable.room_hourglass_max, R.string.ending_204_l, R.string.ending_204_r,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 204) {
            // Text card room. It uses the six-argument constructor with no option labels.
            currentRoom = new LevelData(205, R.string.empty_string, R.string.ending_204,
                    R.drawable.event_text_card, R.string.ending_205,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}});
        } else if (currentRoomId == 205) {
            currentRoom = new LevelData(206, R.string.unknown_character, R.string.ending_206,
                    R.drawable.character_00, R.string.ending_206_l, R.string.ending_206_r,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 206) {
            currentRoom = new LevelData(207, R.string.unknown_character, R.string.ending_207,
                    R.drawable.character_00, R.string.ending_207_l, R.string.ending_207_r,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 207) {
            currentRoom = new LevelData(208, R.string.character_00, R.string.ending_208,
                    R.drawable.character_00, R.string.ending_208_l, R.string.ending_208_r,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);

            // The guard makes the CHAR_NUM increment happen at most once per stored flag. For
            // example, CHAR_NUM 3 becomes 4 on the first visit and stays 4 afterwards.
            if (!prefs.getBoolean("CHAR_0", false)) {
                editor = prefs.edit();
                editor.putBoolean("CHAR_0", true);
                editor.putInt("CHAR_NUM", prefs.getInt("CHAR_NUM", 0) + 1);
                editor.apply();
            }
        } else if (currentRoomId == 208) {
            currentRoom = new LevelData(209, R.string.character_00, R.string.ending_209,
                    R.drawable.character_00, R.string.ending_209_l, R.string.ending_209_r,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 209) {
            currentRoom = new LevelData(210, R.string.character_00, R.string.ending_210,
                    R.drawable.character_00, R.string.ending_210_l, R.string.ending_210_r,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 210) {
            currentRoom = new LevelData(211, R.string.character_00, R.string.ending_211,
                    R.drawable.character_00, R.string.ending_211_l, R.string.ending_211_r,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 211) {
            currentRoom = new LevelData(212, R.string.character_00, R.string.ending_212,
                    R.drawable.character_00, R.string.ending_212_l, R.string.ending_212_r,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 212) {
            currentRoom = new LevelData(213, R.string.character_00, R.string.ending_213,
                    R.drawable.character_00, R.string.empty_string, R.string.empty_string,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 213) {
            currentRoom = new LevelData(214, R.string.character_00, R.string.ending_214,
                    R.drawable.character_00, R.string.empty_string, R.string.empty_string,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 214) {
            currentRoom = new LevelData(215, R.string.character_00, R.string.ending_215,
                    R.drawable.character_00, R.string.empty_string, R.string.empty_string,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 215) {
            currentRoom = new LevelData(216, R.string.character_00, R.string.ending_216,
                    R.drawable.character_00, R.string.ending_216_l, R.string.ending_216_r,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 216) {
            currentRoom = new LevelData(217, R.string.character_00, R.string.ending_217,
                    R.drawable.character_00, R.string.ending_217_l, R.string.ending_217_r,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 217) {
            currentRoom = new LevelData(218, R.string.character_00, R.string.ending_218,
                    R.drawable.character_00, R.string.ending_218_l, R.string.ending_218_r,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 218) {
            currentRoom = new LevelData(219, R.string.pyramid_3, R.string.ending_219,
                    R.drawable.room_hourglass_max, R.string.ending_219_l, R.string.ending_219_r,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 219) {
            // The main fork of the ending. Choice 0 leads to text card 233 and the room 233 to 241
            // chain. Any other choice leads to room 220, the room 222 to 229 chain and end card
            // 232.
            if (previousChoice == 0) {
                currentRoom = new LevelData(233, R.string.empty_string, R.string.ending_219,
                        R.drawable.event_text_card, R.string.ending_233,
                        new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}});
            } else {
                currentRoom = new LevelData(220, R.string.character_00, R.string.ending_220,
                        R.drawable.character_00, R.string.ending_220_l, R.string.ending_220_r,
                        new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
            }
            // Plays for both branches, after the next room has been chosen.
            playSound(R.raw.end_effect_try);
        } else if (currentRoomId == 220) {
            currentRoom = new LevelData(221, R.string.empty_string, R.string.ending_220,
                    R.drawable.event_text_card, R.string.ending_221,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}});
        } else if (currentRoomId == 221) {
            currentRoom = new LevelData(222, R.string.character_08, R.string.ending_222,
                    R.drawable.character_08, R.string.ending_222_l, R.string.ending_222_r,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 222) {
            currentRoom = new LevelData(223, R.string.character_08, R.string.ending_223,
                    R.drawable.character_08, R.string.ending_223_l, R.string.ending_223_r,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 223) {
            currentRoom = new LevelData(224, R.string.character_08, R.string.ending_224,
                    R.drawable.character_08, R.string.ending_224_l, R.string.ending_224_r,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 224) {
            currentRoom = new LevelData(225, R.string.character_08, R.string.ending_225,
                    R.drawable.character_08, R.string.ending_225_l, R.string.ending_225_r,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 225) {
            currentRoom = new LevelData(226, R.string.character_08, R.string.ending_226,
                    R.drawable.character_08, R.string.ending_226_l, R.string.ending_226_r,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 226) {
            currentRoom = new LevelData(227, R.string.character_08, R.string.ending_227,
                    R.drawable.character_08, R.string.ending_227_l, R.string.ending_227_r,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 227) {
            currentRoom = new LevelData(228, R.string.character_08, R.string.ending_228,
                    R.drawable.character_08, R.string.ending_228_l, R.string.ending_228_r,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 228) {
            currentRoom = new LevelData(229, R.string.character_08, R.string.ending_229,
                    R.drawable.character_08, R.string.ending_229_l, R.string.ending_229_r,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 229) {
            currentRoom = new LevelData(230, R.string.empty_string, R.string.ending_229,
                    R.drawable.event_text_card, R.string.ending_230,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}});
        } else if (currentRoomId == 230) {
            currentRoom = new LevelData(231, R.string.character_08, R.string.ending_231,
                    R.drawable.character_08, R.string.what, R.string.what,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
            // Set while room 231 is built, so callers see variant 2 while that room is on screen,
            // before end card 232.
            endingVariant = 2;
        } else if (currentRoomId == 231) {
            currentRoom = new LevelData(232, R.string.empty_string, R.string.ending_232,
                    R.drawable.end_card_2, R.string.empty_string, R.string.empty_string,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 233) {
            currentRoom = new LevelData(234, R.string.character_00, R.string.ending_234,
                    R.drawable.character_00, R.string.ending_234_l, R.string.ending_234_r,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 234) {
            currentRoom = new LevelData(235, R.string.character_00, R.string.ending_235,
                    R.drawable.character_00, R.string.ending_235_l, R.string.ending_235_r,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 235) {
            // Choice 0 goes through room 236 first; the other choice skips straight to room 237.
            // Both continue the same way from there.
            if (previousChoice == 0) {
                currentRoom = new LevelData(236, R.string.character_00, R.string.ending_236,
                        R.drawable.character_00, R.string.ending_236_l, R.string.ending_236_r,
                        new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
            } else {
                currentRoom = new LevelData(237, R.string.character_00, R.string.ending_237,
                        R.drawable.character_00, R.string.ending_237_l, R.string.ending_237_r,
                        new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
            }
        } else if (currentRoomId == 236) {
            currentRoom = new LevelData(237, R.string.character_00, R.string.ending_237,
                    R.drawable.character_00, R.string.ending_237_l, R.string.ending_237_r,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 237) {
            currentRoom = new LevelData(238, R.string.character_00, R.string.ending_238,
                    R.drawable.character_00, R.string.ending_238_l, R.string.ending_238_r,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 238) {
            currentRoom = new LevelData(239, R.string.character_00, R.string.ending_239,
                    R.drawable.character_00, R.string.ending_239_l, R.string.ending_239_r,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 239) {
            currentRoom = new LevelData(240, R.string.character_00, R.string.ending_240,
                    R.drawable.character_00, R.string.ending_240_l, R.string.ending_240_r,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 240) {
            currentRoom = new LevelData(241, R.string.character_00, R.string.ending_241,
                    R.drawable.character_00, R.string.ending_241_l, R.string.ending_241_r,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 241) {
            currentRoom = new LevelData(242, R.string.empty_string, R.string.ending_241,
                    R.drawable.event_text_card, R.string.ending_242,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}});
        } else if (currentRoomId == 242) {
            currentRoom = new LevelData(243, R.string.character_02, R.string.ending_243,
                    R.drawable.character_02, R.string.ending_243_l, R.string.ending_243_r,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 243) {
            currentRoom = new LevelData(244, R.string.character_02, R.string.ending_244,
                    R.drawable.character_02, R.string.ending_244_l, R.string.ending_244_r,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 244) {
            currentRoom = new LevelData(245, R.string.character_02, R.string.ending_245,
                    R.drawable.character_02, R.string.empty_string, R.string.empty_string,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 245) {
            currentRoom = new LevelData(246, R.string.character_02, R.string.ending_246,
                    R.drawable.character_02, R.string.empty_string, R.string.empty_string,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 246) {
            currentRoom = new LevelData(247, R.string.character_02, R.string.ending_247,
                    R.drawable.character_02, R.string.empty_string, R.string.empty_string,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 247) {
            currentRoom = new LevelData(248, R.string.character_02, R.string.ending_248,
                    R.drawable.character_02, R.string.ending_248_l, R.string.ending_248_r,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 248) {
            currentRoom = new LevelData(249, R.string.character_02, R.string.ending_249,
                    R.drawable.character_02, R.string.ending_249_l, R.string.ending_249_r,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 249) {
            currentRoom = new LevelData(250, R.string.character_02, R.string.ending_250,
                    R.drawable.character_02, R.string.ending_250_l, R.string.ending_250_r,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 250) {
            currentRoom = new LevelData(251, R.string.character_02, R.string.ending_251,
                    R.drawable.character_02, R.string.ending_251_l, R.string.ending_251_r,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 251) {
            currentRoom = new LevelData(252, R.string.character_02, R.string.ending_252,
                    R.drawable.character_02, R.string.ending_252_l, R.string.ending_252_r,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 252) {
            // Both branches return id 253 with different texts, so the next call takes the branch
            // for room 253 either way.
            if (previousChoice == 0) {
                currentRoom = new LevelData(253, R.string.character_02, R.string.ending_253,
                        R.drawable.character_02, R.string.ending_253_l, R.string.ending_253_r,
                        new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
            } else {
                currentRoom = new LevelData(253, R.string.character_02, R.string.ending_256,
                        R.drawable.character_02, R.string.ending_256_l, R.string.ending_256_r,
                        new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
            }
        } else if (currentRoomId == 253) {
            if (previousChoice == 0) {
                currentRoom = new LevelData(254, R.string.character_02, R.string.ending_254,
                        R.drawable.character_02, R.string.ending_254_l, R.string.ending_254_r,
                        new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
                // Variant 1 is set with room 254. It leads to end card 255, and leaving 255 hits
                // the unknown-room branch.
                endingVariant = 1;
            } else {
                currentRoom = new LevelData(257, R.string.character_02, R.string.ending_257,
                        R.drawable.character_02, R.string.ending_257_l, R.string.ending_257_r,
                        new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
            }
        } else if (currentRoomId == 254) {
            // End card. No branch handles id 255, so advancing from it sets unknownRoom.
            currentRoom = new LevelData(255, R.string.empty_string, R.string.ending_255,
                    R.drawable.end_card_1, R.string.empty_string, R.string.empty_string,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 257) {
            currentRoom = new LevelData(258, R.string.character_02, R.string.ending_258,
                    R.drawable.character_02, R.string.ending_258_l, R.string.ending_258_r,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 258) {
            currentRoom = new LevelData(259, R.string.character_02, R.string.ending_259,
                    R.drawable.character_02, R.string.ending_259_l, R.string.ending_259_r,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 259) {
            currentRoom = new LevelData(260, R.string.character_02, R.string.ending_260,
                    R.drawable.character_02, R.string.ending_260_l, R.string.ending_260_r,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 260) {
            currentRoom = new LevelData(261, R.string.character_02, R.string.ending_261,
                    R.drawable.character_02, R.string.ending_261_l, R.string.ending_261_r,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 261) {
            currentRoom = new LevelData(262, R.string.character_02, R.string.ending_258,
                    R.drawable.character_02, R.string.what, R.string.what,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
            // Variant 3 is set with room 262, one step before end card 263.
            endingVariant = 3;
        } else if (currentRoomId == 262) {
            currentRoom = new LevelData(263, R.string.empty_string, R.string.ending_263,
                    R.drawable.end_card_3, R.string.empty_string, R.string.empty_string,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 301) {
            // Entry point that opens directly on room 8, skipping pyramid 1's walk and pattern
            // check. pyramidSunDone is not consulted.
            currentRoom = new LevelData(8, R.string.pyramid_1, R.string.room_008, R.drawable.room_ra_off,
                    R.string.go_look, R.string.go_back,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else if (currentRoomId == 302) {
            // Entry point that opens directly on room 28 in pyramid 2.
            currentRoom = new LevelData(28, R.string.pyramid_2, R.string.room_010, R.drawable.room_khonsu_off,
                    R.string.go_look, R.string.go_back,
                    new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}}, null);
        } else {
            // Reached for -1, for the end cards 232, 255 and 263, and for any id without a branch.
            // currentRoomId then becomes -1.
            unknownRoom = true;
            currentRoom = null;
        }

        // Keeps currentRoomId equal to the id the returned room reports, so the next call
        // dispatches on it. A null result resets it to -1.
        if (currentRoom != null) {
            currentRoomId = currentRoom.getId();
        } else {
            currentRoomId = -1;
        }

        return currentRoom;
    }

    public int getSpecialRoomId() {
        return specialRoomId;
    }

    public int getEndingVariant() {
        return endingVariant;
    }

    public boolean isUnknownRoom() {
        return unknownRoom;
    }

    public boolean isExitReached() {
        return exitReached;
    }

    /**
     * Takes any value without checking. An id with no branch only shows up on the next advanceRoom
     * call, which returns null and sets unknownRoom.
     */
    public void setCurrentRoomId(int roomId) {
        currentRoomId = roomId;
    }

    public void setExitReached(boolean exitReached) {
        this.exitReached = exitReached;
    }

    /**
     * The only way to reset specialRoomId, since advanceRoom only ever sets it to 14 or 127.
     */
    public void setSpecialRoomId(int roomId) {
        specialRoomId = roomId;
    }
}
