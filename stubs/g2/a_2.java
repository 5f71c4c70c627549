// Stand-in for a small list helper bundled with the billing library (not served by any registry
// here): a one-item list.
package g2;

import java.util.ArrayList;
import java.util.List;

public final class a_2 {

    private a_2() {
    }

    /** A new list holding just the given item. */
    public static <T> List<T> a(T item) {
        List<T> list = new ArrayList<>();
        list.add(item);
        return list;
    }
}
