package encoders;

import java.io.IOException;

/**
 * Writes the fields of one object through the context.
 */
public interface TypeEncoder<T> {
    void encode(T object, EncoderContext context) throws IOException;
}
