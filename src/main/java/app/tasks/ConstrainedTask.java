package app.tasks;

/**
 * A task whose constraints are watched; ConstraintStateListener is told when its state changes.
 */
public class ConstrainedTask {
}
