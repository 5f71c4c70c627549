/*
 * Checks SetBuilder as an insertion-ordered Set whose writes report whether anything changed and
 * which build freezes in place. All empty builds share one read-only set, and null arguments fail
 * with the parameter's name in the message.
 */
package c6;

import org.junit.Test;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class SetBuilderTest {

    /**
     * Filled through addAll, so the tests below also rely on addAll keeping the given order.
     */
    private static SetBuilder of(Object... elements) {
        SetBuilder set = new SetBuilder();
        set.addAll(Arrays.asList(elements));
        return set;
    }

    private static List<Object> list(Set<?> set) {
        // toArray follows iteration order, so list comparisons check order as well as content.
        return Arrays.asList(set.toArray());
    }

    @Test
    public void addsEachElementOnce() {
        SetBuilder set = new SetBuilder();
        assertTrue(set.add("a"));
        assertFalse(set.add("a"));
        // addAll is true if any element was new, b and c here; none is new in the next call.
        assertTrue(set.addAll(Arrays.asList("b", "a", "c")));
        assertFalse(set.addAll(Arrays.asList("c", "b")));
        assertEquals(Arrays.asList("a", "b", "c"), list(set));
    }

    @Test
    public void findsElementsInInsertionOrder() {
        SetBuilder set = of("z", "a", "m");
        assertTrue(set.contains("a"));
        assertFalse(set.contains("b"));
        assertEquals(3, set.size());
        assertEquals(Arrays.asList("z", "a", "m"), list(set));
    }

    @Test
    public void removes() {
        SetBuilder set = of("a", "b", "c", "d", "e");
        assertTrue(set.remove("a"));
        assertFalse(set.remove("a"));
        // removeAll is true although x is absent, because b went; retainAll then drops e.
        assertTrue(set.removeAll(Arrays.asList("b", "x")));
        assertTrue(set.retainAll(Arrays.asList("c", "d")));
        assertEquals(Arrays.asList("c", "d"), list(set));
        Iterator<?> it = set.iterator();
        it.next();
        // Removes c, the element just returned.
        it.remove();
        assertEquals(Arrays.asList("d"), list(set));
        set.clear();
        assertTrue(set.isEmpty());
    }

    @Test
    public void frozenSetIsReadOnly() {
        SetBuilder set = of("a", "b");
        Set<?> frozen = set.build();
        // The builder itself becomes the read-only set; nothing is copied.
        assertSame(set, frozen);
        assertThrows(UnsupportedOperationException.class, () -> set.add("c"));
        assertThrows(UnsupportedOperationException.class, () -> set.remove("a"));
        assertThrows(UnsupportedOperationException.class, set::clear);
        assertThrows(UnsupportedOperationException.class, () -> set.addAll(Arrays.asList("c")));
        // Removal through the iterator is blocked too.
        assertThrows(UnsupportedOperationException.class, () -> {
            Iterator<?> it = set.iterator();
            it.next();
            it.remove();
        });
        // Failed writes leave the contents unchanged.
        assertEquals(Arrays.asList("a", "b"), list(set));
    }

    @Test
    public void emptyFrozenSetIsTheSharedReadOnlyOne() {
        Set<Object> empty = new SetBuilder().build();
        // Two separate empty builders return the very same instance.
        assertSame(empty, new SetBuilder().build());
        assertTrue(empty.isEmpty());
        assertThrows(UnsupportedOperationException.class, () -> empty.add("a"));
    }

    @Test
    public void nullArgumentsAreNamed() {
        // The constructor's argument is named backing; null fails at once.
        NullPointerException backing = assertThrows(NullPointerException.class, () -> new SetBuilder(null));
        assertTrue(backing.getMessage(), backing.getMessage().contains("backing"));
        NullPointerException elements = assertThrows(NullPointerException.class, () -> new SetBuilder().addAll(null));
        assertTrue(elements.getMessage(), elements.getMessage().contains("elements"));
    }
}
