package encoders;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes one object as raw bytes, for objects that are a single value rather than fields.
 */
public interface ValueWriter<T> {
    void write(T value, OutputStream out) throws IOException;
}
