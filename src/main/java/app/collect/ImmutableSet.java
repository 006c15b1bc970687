package app.collect;

import java.util.AbstractSet;

/**
 * A set that cannot change. Its elements are also kept in order in an array, seen as a list.
 */
public abstract class ImmutableSet extends AbstractSet<Object> {
    private transient ImmutableList list;

    ImmutableSet() {
    }

    /**
     * An iterator over the elements in their list order.
     */
    public abstract UnmodifiableIterator unmodifiableIterator();

    /**
     * The elements as a list, made once by createAsList.
     */
    final ImmutableList asList() {
        ImmutableList result = list;
        if (result == null) {
            result = list = createAsList();
        }
        return result;
    }

    abstract ImmutableList createAsList();

    /**
     * True when contains looks elements up in a hash table.
     */
    abstract boolean isHashed();

    abstract int copyIntoArray(Object[] dst, int offset);

    abstract Object[] internalArray();

    abstract int internalOffset();

    abstract int internalLength();
}
