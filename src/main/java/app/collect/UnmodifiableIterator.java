package app.collect;

import java.util.Iterator;

/**
 * An iterator whose remove always fails.
 */
public abstract class UnmodifiableIterator implements Iterator<Object> {
    protected UnmodifiableIterator() {
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
