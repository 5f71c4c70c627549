/*
 * Holds one goal's id, title, completed text and pending text, plus a mutable state that starts at
 * 0; GoalAdapter shows state 2 as completed, 1 as pending and any other value as hidden.
 */
package app.story;

public class GoalItem {

    private int id;
    private int state;
    private String completedText;

    public String getPendingText() {
        return pendingText;
    }

    private String pendingText;
    private String title;

    public GoalItem(int _id, String _title, String _completedText, String _pendingText) {
        id = _id;
        title = _title;
        completedText = _completedText;
        pendingText = _pendingText;
        state = 0;
    }

    public int getId() {
        return id;
    }

    public int getState() {
        return state;
    }

    public String getCompletedText() {
        return completedText;
    }

    public String getTitle() {
        return title;
    }

    public void setState(int _state) {
        state = _state;
    }
}
