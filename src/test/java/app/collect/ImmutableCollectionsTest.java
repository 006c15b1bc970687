/*
 * Tests the array-backed immutable list and set and the one-element iterator, building each from
 * raw arrays so every test controls the backing layout exactly. The list checks cover the length
 * limit and null slots. The set checks cover lookup with wraparound, iteration order, the stored
 * hash code and copying into an array at an offset.
 */
package app.collect;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.*;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class ImmutableCollectionsTest {
    @Test
    public void listIndexesWithinItsLengthOnlyAndRefusesNullSlots() {
        // The size argument 2 hides "c": index 2 is out of range even though the array has three
        // slots, and the null in slot 1 throws when read.
        RegularImmutableList list = new RegularImmutableList(new Object[] {"a", null, "c"}, 2);
        assertEquals("a", list.get(0));
        assertThrows(NullPointerException.class, () -> list.get(1));
        assertThrows(IndexOutOfBoundsException.class, () -> list.get(2));
        assertThrows(IndexOutOfBoundsException.class, () -> list.get(-1));
    }

    @Test
    public void setFindsMembersByLinearProbingIteratesThemAndKeepsItsHashCode() {
        // Keys whose smeared hash falls on the last slot of an 8-slot table: the 2nd and 3rd wrap to slots 0 and 1.
        List<Integer> last = IntStream.range(0, 10_000).filter(i -> (Hashing.smear(i) & 7) == 7).limit(4).boxed()
                .collect(Collectors.toList());
        Object[] table = new Object[8];
        table[7] = last.get(0);
        table[0] = last.get(1);
        table[1] = last.get(2);
        Object[] elements = {last.get(0), last.get(1), last.get(2)};
        // The 7 is the same value the keys were masked with, and 12345 is a hash code given
        // outright rather than computed from the members.
        RegularImmutableSet set = new RegularImmutableSet(elements, 12345, table, 7, 3);
        assertTrue(set.contains(last.get(0)));
        assertTrue(set.contains(last.get(2)));
        // This key has the same home slot as all three members, so its absence is only found after
        // passing the run that wraps from slot 7 to slot 1.
        assertFalse(set.contains(last.get(3)));
        assertFalse(set.contains(null));
        assertFalse(RegularImmutableSet.EMPTY.contains(last.get(0)));
        // Iteration follows the elements array, not the table, which in slot order would yield the
        // wrapped keys first.
        assertEquals(Arrays.asList(elements), new ArrayList<>(set));
        assertEquals(12345, set.hashCode());
    }

    @Test
    public void listAndSetCopyIntoAnArrayFromTheOffsetAndReturnTheEnd() {
        Object[] dst = {"x", null, null, null, null};
        RegularImmutableList list = new RegularImmutableList(new Object[] {"a", "b", "c"}, 2);
        // Two elements go to dst[1] and dst[2]; the return is the next free index, 1 + 2 = 3.
        assertEquals(3, list.copyIntoArray(dst, 1));
        Object[] table = new Object[2];
        // A two-slot table, so the home slot of "d" is its smeared hash masked with 1.
        table[Hashing.smear("d".hashCode()) & 1] = "d";
        RegularImmutableSet set = new RegularImmutableSet(new Object[] {"d"}, "d".hashCode(), table, 1, 1);
        // One element lands at dst[3] and the return is 4; dst[4] is left null.
        assertEquals(4, set.copyIntoArray(dst, 3));
        assertArrayEquals(new Object[] {"x", "a", "b", "d", null}, dst);
    }

    @Test
    public void singletonIteratorYieldsItsElementOnce() {
        SingletonIterator it = new SingletonIterator("x");
        assertTrue(it.hasNext());
        assertEquals("x", it.next());
        assertFalse(it.hasNext());
        assertThrows(NoSuchElementException.class, it::next);
    }
}
