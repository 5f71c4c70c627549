/*
 * Turns whole lists into JSON strings with Gson and back, one preferences key per list, so callers
 * load a list, change it and save it whole. Any GoalStore on the same file sees a saved list on
 * its next load.
 */
package app.story;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quaradex.stefano.lapse2.R;

import java.util.ArrayList;

/**
 * Keeps lists of objects (GoalItem, Effect) as JSON in the "SharedPref" preferences, one key per
 * list. A list never saved loads empty, except "MyGoals", which starts as the goals the story can
 * complete, all in state 0.
 */
public class GoalStore {

    private Context context;
    private SharedPreferences prefs;
    private Gson gson = new Gson();

    public GoalStore(Context _context) {
        context = _context;
        prefs = context.getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
    }

    /**
     * A missing key gives a new list on each call; the seeded goals are not saved here and are
     * stored only once a caller saves the list.
     */
    public <T> ArrayList<T> load(String key, Class<T> type) {
        String json = prefs.getString(key, null);
        if (json == null) {
            ArrayList list = new ArrayList();
            if (key.equals("MyGoals")) {
                list.add(new GoalItem(901, context.getString(R.string.goal_901), context.getString(R.string.goal_901_done), context.getString(R.string.goal_901_hint)));
                list.add(new GoalItem(902, context.getString(R.string.goal_902), context.getString(R.string.goal_902_done), context.getString(R.string.goal_902_hint)));
                list.add(new GoalItem(997, context.getString(R.string.goal_997), context.getString(R.string.goal_997_done), context.getString(R.string.goal_997_hint)));
                list.add(new GoalItem(998, context.getString(R.string.goal_998), context.getString(R.string.goal_998_done), context.getString(R.string.goal_998_hint)));
                list.add(new GoalItem(999, context.getString(R.string.goal_999), context.getString(R.string.goal_999_done), context.getString(R.string.goal_999_hint)));
            }
            return list;
        }
        // The parameterized type makes Gson build elements of the given class rather than generic
        // maps.
        return gson.fromJson(json, TypeToken.getParameterized(ArrayList.class, type).getType());
    }

    /**
     * Replaces the whole list under key; nothing is merged with what was stored.
     */
    public void save(String key, ArrayList list) {
        // commit, so a store built right after this one reads the new list
        prefs.edit().putString(key, gson.toJson(list)).commit();
    }
}
