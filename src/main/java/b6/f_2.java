package b6;

import java.util.AbstractSet;

/**
 * Base of mutable sets that report their size through c().
 */
public abstract class f_2 extends AbstractSet {

    public abstract int c();

    @Override
    public final int size() {
        return c();
    }
}
