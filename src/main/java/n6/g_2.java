package n6;

/**
 * Marker passed to constructors that only exist to be told apart from the others.
 */
public final class g_2 {
}
