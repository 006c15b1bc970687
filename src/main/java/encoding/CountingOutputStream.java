/*
 * OutputStream that discards everything written to it and only adds up the number of bytes, which
 * getByteCount returns.
 */
package encoding;

import java.io.OutputStream;

final class CountingOutputStream extends OutputStream {
    private long byteCount = 0L;

    @Override
    public void write(int b) {
        this.byteCount += 1L;
    }

    @Override
    public void write(byte[] bytes) {
        this.byteCount += bytes.length;
    }

    @Override
    public void write(byte[] bytes, int off, int len) {
        // The final off + len >= 0 test catches int overflow; for example, off = 1 and len =
        // Integer.MAX_VALUE wrap to a negative sum and are rejected.
        if (off >= 0 && off <= bytes.length && len >= 0 && off + len <= bytes.length && off + len >= 0) {
            this.byteCount += len;
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    long getByteCount() {
        return this.byteCount;
    }
}
