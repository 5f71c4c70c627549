/*
 * Opens the shared full-screen dialog with the storyline layout and lists the goals stored under
 * MyGoals, loaded again on every show, so the list reflects the store at that moment.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import com.quaradex.stefano.lapse2.R;

import app.story.GoalAdapter;
import app.story.GoalItem;
import app.story.GoalStore;

/**
 * Full-screen dialog listing the story goals ("MyGoals") as pending, in progress or completed.
 */
public class StorylineDialog {

    public void show(Activity activity) {
        Dialog dialog = InfoDialog.open(activity, R.layout.dialog_storyline);
        ListView goalList = dialog.findViewById(R.id.goal_list);
        goalList.setAdapter(new GoalAdapter(new GoalStore(activity).load("MyGoals", GoalItem.class), activity));
        dialog.show();
    }
}
