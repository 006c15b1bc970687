/*
 * Immutable list over a shared backing array in which only the first length slots count, so index
 * checks, copies, size and the internal accessors all use length and offset zero rather than the
 * array's own size.
 */
package app.collect;

import java.util.Objects;

final class RegularImmutableList extends ImmutableList {
    static final ImmutableList EMPTY = new RegularImmutableList(new Object[0], 0);
    final transient Object[] array;
    private final transient int length;

    RegularImmutableList(Object[] array, int length) {
        this.array = array;
        this.length = length;
    }

    @Override
    public final Object get(int index) {
        // The bound is length, not array.length, so slots past length are never readable even when
        // the array is larger.
        Preconditions.checkElementIndex(index, length, "index");
        Object o = array[index];
        // A null slot inside the valid range fails here instead of being returned.
        Objects.requireNonNull(o);
        return o;
    }

    @Override
    final int copyIntoArray(Object[] dst, int offset) {
        System.arraycopy(array, 0, dst, offset, length);
        return offset + length;
    }

    @Override
    final int internalLength() {
        return length;
    }

    @Override
    final int internalOffset() {
        return 0;
    }

    @Override
    final Object[] internalArray() {
        return array;
    }

    @Override
    public final int size() {
        return length;
    }
}
