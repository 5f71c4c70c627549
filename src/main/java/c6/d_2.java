package c6;

import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * Keys in insertion order, the store behind h_2. Once k() has built it, every change throws.
 */
public final class d_2 {

    public static final a_2 F = new a_2();

    private final LinkedHashSet<Object> keys = new LinkedHashSet<>();
    private boolean built;

    /**
     * Adds the key. Returns its index when it is new, -1 when it was already there.
     */
    public int i(Object key) {
        l();
        if (!keys.add(key)) {
            return -1;
        }
        return keys.size() - 1;
    }

    /**
     * Throws once the store is built.
     */
    public void l() {
        if (built) {
            throw new UnsupportedOperationException("The set is read-only");
        }
    }

    /**
     * Builds the store: from now on it is read-only.
     */
    public void k() {
        built = true;
    }

    public Iterator C() {
        final Iterator<Object> iterator = keys.iterator();
        return new Iterator() {
            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public Object next() {
                return iterator.next();
            }

            @Override
            public void remove() {
                l();
                iterator.remove();
            }
        };
    }

    /**
     * Removes the key. Returns true when it was there.
     */
    public boolean L(Object key) {
        l();
        return keys.remove(key);
    }

    public int size() {
        return keys.size();
    }

    public void clear() {
        l();
        keys.clear();
    }

    public boolean containsKey(Object key) {
        return keys.contains(key);
    }

    public boolean isEmpty() {
        return keys.isEmpty();
    }

    public static final class a_2 {

        private a_2() {
        }

        /**
         * A new store, empty and already built.
         */
        public d_2 e() {
            d_2 empty = new d_2();
            empty.k();
            return empty;
        }
    }
}
