package app.collect;

final class Hashing {
    private Hashing() {
    }

    /**
     * Spreads the bits of a hash code (the multiply-rotate-multiply step of MurmurHash3), so that
     * masking off the low bits for a table index still depends on all of them.
     */
    static int smear(int hashCode) {
        return 0x1b873593 * Integer.rotateLeft(hashCode * 0xcc9e2d51, 15);
    }
}
