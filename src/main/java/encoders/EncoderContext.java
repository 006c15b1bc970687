package encoders;

import java.io.IOException;

/**
 * What a TypeEncoder writes its fields through, each under a name. Every call returns the context,
 * so calls can be chained.
 */
public interface EncoderContext {
    /**
     * A null value writes nothing; strings, boxed numbers and booleans are written as such, each
     * element of an Iterable as a field of the same name, and any other object nested, through its
     * own encoder.
     */
    EncoderContext add(String name, Object value) throws IOException;

    EncoderContext add(String name, int value) throws IOException;

    EncoderContext add(String name, long value) throws IOException;

    EncoderContext add(String name, double value) throws IOException;

    EncoderContext add(String name, boolean value) throws IOException;
}
