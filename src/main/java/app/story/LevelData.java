/*
 * Level records are set up by one of four constructors and read through getters; after
 * construction only score and the locked flag can change. Missing values get
 * R.string.empty_string, track 0, thresholds {0, 0} and, in the track form, a zero grid. equals
 * matches on id and text only, so records built by different constructors can still be equal.
 */
package app.story;

import com.quaradex.stefano.lapse2.R;

/**
 * Holds one level's character name, text, character picture, two choices, grid, score, lock flag
 * and thresholds. The constructor used decides
 * which fields carry real values and which keep placeholders.
 */
public class LevelData {

    private int id;
    private int characterName;
    private int text;
    private int character;
    private int firstChoice;
    private int secondChoice;
    private int[][] grid;
    private int titleRes;
    private int track;
    private int captionRes;
    private int hintRes;
    private boolean locked;
    /**
     * getThreshold reads this by index; every default is the two-entry {0, 0}, so indexes 0 and 1
     * are valid there and any other index throws ArrayIndexOutOfBoundsException.
     */
    private int[] thresholds;
    /**
     * Starts at 0 in every constructor; only setScore changes it.
     */
    private int score;

    public LevelData(int _id, int _characterName, int _text, int _character, int _firstChoice, int _secondChoice, int[][] _grid, int[] _thresholds) {
        id = _id;
        characterName = _characterName;
        text = _text;
        character = _character;
        firstChoice = _firstChoice;
        secondChoice = _secondChoice;
        grid = _grid;
        titleRes = R.string.empty_string;
        track = 0;
        captionRes = R.string.empty_string;
        hintRes = R.string.empty_string;
        locked = false;
        // A null thresholds argument becomes {0, 0}; a non-null array is kept as given with no
        // length check, so a shorter array limits getThreshold.
        if(_thresholds != null) {
            thresholds = _thresholds;
        } else {
            thresholds = new int[] {0, 0};
        }
        score = 0;
    }

    /**
     * Same defaults as the constructor above, except that the lock flag comes from the caller.
     */
    public LevelData(int _id, int _characterName, int _text, int _character, int _firstChoice, int _secondChoice, int[][] _grid, int[] _thresholds, boolean _lock) {
        id = _id;
        characterName = _characterName;
        text = _text;
        character = _character;
        firstChoice = _firstChoice;
        secondChoice = _secondChoice;
        grid = _grid;
        titleRes = R.string.empty_string;
        track = 0;
        captionRes = R.string.empty_string;
        hintRes = R.string.empty_string;
        locked = _lock;
        if(_thresholds != null) {
            thresholds = _thresholds;
        } else {
            thresholds = new int[] {0, 0};
        }
        score = 0;
    }

    /**
     * Title form: both choices become the empty string resource and thresholds are always {0, 0};
     * the grid is stored as given, even if null.
     */
    public LevelData(int _id, int _characterName, int _text, int _character, int _title, int[][] _grid) {
        id = _id;
        characterName = _characterName;
        text = _text;
        character = _character;
        firstChoice = R.string.empty_string;
        secondChoice = R.string.empty_string;
        grid = _grid;
        titleRes = _title;
        track = 0;
        captionRes = R.string.empty_string;
        hintRes = R.string.empty_string;
        locked = false;
        thresholds = new int[] {0, 0};
        score = 0;
    }

    /**
     * Track form: keeps track, caption and hint and uses a 2 x 4 zero grid, so getRow(0) and
     * getRow(1) return four zeros instead of failing.
     */
    public LevelData(int _id, int _characterName, int _text, int _character, int _track, int _caption, int _hint) {
        id = _id;
        characterName = _characterName;
        text = _text;
        character = _character;
        firstChoice = R.string.empty_string;
        secondChoice = R.string.empty_string;
        grid = new int[][] { {0,0,0,0}, {0,0,0,0} };
        titleRes = R.string.empty_string;
        track = _track;
        captionRes = _caption;
        hintRes = _hint;
        locked = false;
        thresholds = new int[] {0, 0};
        score = 0;
    }

    public int getCharacterName() {
        return characterName;
    }

    public int getHint() {
        return hintRes;
    }

    public int getTrack() {
        return track;
    }

    public int getCaption() {
        return captionRes;
    }

    public int getTitle() {
        return titleRes;
    }

    @Override
    public boolean equals(Object _object) {
        // Two levels are equal when id and text match. All other fields are ignored.
        return (_object instanceof LevelData && id == ((LevelData) _object).id && text == ((LevelData) _object).text);
    }

    public int getSecondChoice() {
        return secondChoice;
    }

    /**
     * No range check: the index goes straight into the array.
     */
    public int getThreshold(int _index) {
        return thresholds[_index];
    }

    public int getFirstChoice() {
        return firstChoice;
    }

    /**
     * Returns the stored row array itself, so a caller writing into it changes this level's grid;
     * an index past the last row throws.
     */
    public int[] getRow(int _index) {
        return grid[_index];
    }

    public int getCharacter() {
        return character;
    }

    public int getScore() {
        return score;
    }

    public int getId() {
        return id;
    }

    public int getText() {
        return text;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setScore(int _score) {
        score = _score;
    }

    public void setLocked(boolean _lock) {
        locked = _lock;
    }
}
