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

public class SetTest {

    private static h_2 of(Object... elements) {
        h_2 set = new h_2();
        set.addAll(Arrays.asList(elements));
        return set;
    }

    private static List<Object> list(Set<?> set) {
        return Arrays.asList(set.toArray());
    }

    @Test
    public void addsEachElementOnce() {
        h_2 set = new h_2();
        assertTrue(set.add("a"));
        assertFalse(set.add("a"));
        assertTrue(set.addAll(Arrays.asList("b", "a", "c")));
        assertFalse(set.addAll(Arrays.asList("c", "b")));
        assertEquals(Arrays.asList("a", "b", "c"), list(set));
    }

    @Test
    public void findsElementsInInsertionOrder() {
        h_2 set = of("z", "a", "m");
        assertTrue(set.contains("a"));
        assertFalse(set.contains("b"));
        assertEquals(3, set.size());
        assertEquals(Arrays.asList("z", "a", "m"), list(set));
    }

    @Test
    public void removes() {
        h_2 set = of("a", "b", "c", "d", "e");
        assertTrue(set.remove("a"));
        assertFalse(set.remove("a"));
        assertTrue(set.removeAll(Arrays.asList("b", "x")));
        assertTrue(set.retainAll(Arrays.asList("c", "d")));
        assertEquals(Arrays.asList("c", "d"), list(set));
        Iterator<?> it = set.iterator();
        it.next();
        it.remove();
        assertEquals(Arrays.asList("d"), list(set));
        set.clear();
        assertTrue(set.isEmpty());
    }

    @Test
    public void frozenSetIsReadOnly() {
        h_2 set = of("a", "b");
        Set<?> frozen = set.e();
        assertSame(set, frozen);
        assertThrows(UnsupportedOperationException.class, () -> set.add("c"));
        assertThrows(UnsupportedOperationException.class, () -> set.remove("a"));
        assertThrows(UnsupportedOperationException.class, set::clear);
        assertThrows(UnsupportedOperationException.class, () -> set.addAll(Arrays.asList("c")));
        assertThrows(UnsupportedOperationException.class, () -> {
            Iterator<?> it = set.iterator();
            it.next();
            it.remove();
        });
        assertEquals(Arrays.asList("a", "b"), list(set));
    }

    @Test
    public void emptyFrozenSetIsTheSharedReadOnlyOne() {
        Set<Object> empty = new h_2().e();
        assertSame(empty, new h_2().e());
        assertTrue(empty.isEmpty());
        assertThrows(UnsupportedOperationException.class, () -> empty.add("a"));
    }

    @Test
    public void nullArgumentsAreNamed() {
        NullPointerException backing = assertThrows(NullPointerException.class, () -> new h_2(null));
        assertTrue(backing.getMessage(), backing.getMessage().contains("backing"));
        NullPointerException elements = assertThrows(NullPointerException.class, () -> new h_2().addAll(null));
        assertTrue(elements.getMessage(), elements.getMessage().contains("elements"));
    }
}
