/*
 * Immutable hashed set that keeps its elements twice: once in order in elements, which backs
 * iteration, copying and the list view, and once in an open-addressed hashTable that contains
 * probes. The hash code is computed in advance and stored. Both arrays come from the constructor
 * and are never changed here.
 */
package app.collect;

import java.util.Iterator;

final class RegularImmutableSet extends ImmutableSet {
    private static final Object[] EMPTY_ARRAY = new Object[0];
    static final RegularImmutableSet EMPTY =
            new RegularImmutableSet(EMPTY_ARRAY, 0, EMPTY_ARRAY, 0, 0);
    final transient Object[] elements;
    private final transient int hashCode;
    final transient Object[] hashTable;
    private final transient int mask;
    private final transient int size;

    @Override
    public final boolean contains(Object target) {
        // A zero-length table, as in EMPTY, must be rejected here, because index & mask would
        // still give slot 0 of an empty array.
        if (target == null || hashTable.length == 0) {
            return false;
        }
        // Open addressing with linear probing over the hash table
        int index = Hashing.smear(target.hashCode());
        while (true) {
            // Masking on every pass wraps the probe from the last slot back to 0; the loop stops
            // only at a match or a null slot, so the table must always keep at least one null
            // slot.
            index &= mask;
            Object candidate = hashTable[index];
            if (candidate == null) {
                return false;
            }
            if (candidate.equals(target)) {
                return true;
            }
            index++;
        }
    }

    @Override
    public final Iterator iterator() {
        // Both iterators walk the list view over elements, so they follow the element order, not
        // the hash-table order.
        return asList().listIterator(0);
    }

    RegularImmutableSet(Object[] elements, int hashCode, Object[] hashTable, int mask, int size) {
        this.elements = elements;
        this.hashCode = hashCode;
        this.hashTable = hashTable;
        this.mask = mask;
        this.size = size;
    }

    @Override
    final int copyIntoArray(Object[] dst, int offset) {
        System.arraycopy(elements, 0, dst, offset, size);
        return offset + size;
    }

    @Override
    final int internalLength() {
        return size;
    }

    @Override
    public final int hashCode() {
        return hashCode;
    }

    @Override
    final int internalOffset() {
        return 0;
    }

    @Override
    final Object[] internalArray() {
        return elements;
    }

    @Override
    public final UnmodifiableIterator unmodifiableIterator() {
        return asList().listIterator(0);
    }

    @Override
    final ImmutableList createAsList() {
        // The list view shares the elements array and covers only its first size slots.
        return ImmutableList.asImmutableList(elements, size);
    }

    @Override
    final boolean isHashed() {
        return true;
    }

    @Override
    public final int size() {
        return size;
    }
}
