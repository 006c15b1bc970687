/*
 * Iterator over a single element: the first next returns it and sets consumed, after which hasNext
 * is false and any further next throws NoSuchElementException.
 */
package app.collect;

import java.util.NoSuchElementException;

final class SingletonIterator extends UnmodifiableIterator {
    private final Object element;
    private boolean consumed;

    SingletonIterator(Object element) {
        this.element = element;
    }

    @Override
    public final boolean hasNext() {
        return !consumed;
    }

    @Override
    public final Object next() {
        if (consumed) {
            throw new NoSuchElementException();
        }
        consumed = true;
        return element;
    }
}
