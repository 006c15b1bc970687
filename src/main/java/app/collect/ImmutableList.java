package app.collect;

import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A list that cannot change, read by index. Subclasses keep their elements in a slice of an array.
 */
public abstract class ImmutableList extends AbstractCollection<Object> {
    ImmutableList() {
    }

    /**
     * The first length slots of elements, shared, not copied.
     */
    static ImmutableList asImmutableList(Object[] elements, int length) {
        return length == 0 ? RegularImmutableList.EMPTY : new RegularImmutableList(elements, length);
    }

    public abstract Object get(int index);

    /**
     * Walks the elements from index to the end.
     */
    public UnmodifiableIterator listIterator(int index) {
        return new UnmodifiableIterator() {
            private int next = index;

            @Override
            public boolean hasNext() {
                return next < size();
            }

            @Override
            public Object next() {
                if (next >= size()) {
                    throw new NoSuchElementException();
                }
                return get(next++);
            }
        };
    }

    @Override
    public Iterator<Object> iterator() {
        return listIterator(0);
    }

    abstract int copyIntoArray(Object[] dst, int offset);

    abstract Object[] internalArray();

    abstract int internalOffset();

    abstract int internalLength();
}
