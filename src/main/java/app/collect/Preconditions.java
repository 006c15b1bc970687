package app.collect;

final class Preconditions {
    private Preconditions() {
    }

    /**
     * Returns index when it lies in [0, size); desc names it in the message otherwise.
     */
    static int checkElementIndex(int index, int size, String desc) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException(desc + " (" + index + ") must be in [0, " + size + ")");
        }
        return index;
    }
}
