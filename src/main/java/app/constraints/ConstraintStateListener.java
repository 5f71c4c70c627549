/*
 * Callback that receives a task together with its new constraint state.
 */
package app.constraints;

import app.tasks.ConstrainedTask;

public interface ConstraintStateListener {
    void onStateChanged(ConstrainedTask task, ConstraintState state);
}
