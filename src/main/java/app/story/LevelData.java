package app.story;

import com.quaradex.stefano.lapse2.R;

/**
 * Holds one level's sprite, grid, score, lock flag and thresholds. The constructor used decides
 * which fields carry real values and which keep placeholders.
 */
public class LevelData {

    private int id;
    private int sprite;
    private int number;
    private int width;
    private int height;
    private int depth;
    private int[][] grid;
    private int titleRes;
    private int track;
    private int captionRes;
    private int hintRes;
    private boolean locked;
    private int[] thresholds;
    private int score;

    /**
     * Arrays are stored as given, not copied, so later changes by the caller show through. A null
     * threshold array becomes {0, 0}, so only indices 0 and 1 are valid then.
     */
    public LevelData(int _id, int _s, int _nu, int _w, int _h, int _d, int[][] _g, int[] _t) {
        id = _id;
        sprite = _s;
        number = _nu;
        width = _w;
        height = _h;
        depth = _d;
        grid = _g;
        titleRes = R.string.empty_string;
        track = 0;
        captionRes = R.string.empty_string;
        hintRes = R.string.empty_string;
        locked = false;
        if(_t != null) {
            thresholds = _t;
        } else {
            thresholds = new int[] {0, 0};
        }
        score = 0;
    }

    /**
     * Same as the constructor above, but also sets the lock flag.
     */
    public LevelData(int _id, int _s, int _nu, int _w, int _h, int _d, int[][] _g, int[] _t, boolean _lock) {
        id = _id;
        sprite = _s;
        number = _nu;
        width = _w;
        height = _h;
        depth = _d;
        grid = _g;
        titleRes = R.string.empty_string;
        track = 0;
        captionRes = R.string.empty_string;
        hintRes = R.string.empty_string;
        locked = _lock;
        if(_t != null) {
            thresholds = _t;
        } else {
            thresholds = new int[] {0, 0};
        }
        score = 0;
    }

    /**
     * Variant carrying a title resource. Thresholds are always {0, 0} here.
     */
    public LevelData(int _id, int _s, int _nu, int _w, int _tit, int[][] _g) {
        id = _id;
        sprite = _s;
        number = _nu;
        width = _w;
        height = R.string.empty_string;
        depth = R.string.empty_string;
        grid = _g;
        titleRes = _tit;
        track = 0;
        captionRes = R.string.empty_string;
        hintRes = R.string.empty_string;
        locked = false;
        thresholds = new int[] {0, 0};
        score = 0;
    }

    /**
     * Variant carrying track, caption and hint. The grid is a 2 by 4 block of zeros, so getRow
     * accepts only 0 and 1 for these levels.
     */
    public LevelData(int _id, int _s, int _nu, int _w, int _tr, int _cap, int _hint) {
        id = _id;
        sprite = _s;
        number = _nu;
        width = _w;
        height = R.string.empty_string;
        depth = R.string.empty_string;
        grid = new int[][] { {0,0,0,0}, {0,0,0,0} };
        titleRes = R.string.empty_string;
        track = _tr;
        captionRes = _cap;
        hintRes = _hint;
        locked = false;
        thresholds = new int[] {0, 0};
        score = 0;
    }

    public int getSprite() {
        return sprite;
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
        // Two levels are equal when id and number match. All other fields are ignored.
        return (_object instanceof LevelData && id == ((LevelData) _object).id && number == ((LevelData) _object).number);
    }

    public int getDepth() {
        return depth;
    }

    /**
     * An index outside the threshold array throws ArrayIndexOutOfBoundsException.
     */
    public int getThreshold(int _index) {
        return thresholds[_index];
    }

    public int getHeight() {
        return height;
    }

    public int[] getRow(int _index) {
        return grid[_index];
    }

    public int getWidth() {
        return width;
    }

    public int getScore() {
        return score;
    }

    public int getId() {
        return id;
    }

    public int getNumber() {
        return number;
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
