/*
 * Holds per-class object encoders, value writers and a fallback encoder. Each encode call wraps
 * the given stream in a new StreamEncoder that receives these maps. The Builder collects
 * registrations, optionally through an EncoderSetup, and build copies its maps, so later
 * registrations do not change an encoder already built. Unless replaced, the fallback throws
 * EncoderException naming the class that has no encoder.
 */
package encoding;

import encoderconfig.EncoderRegistry;
import encoderconfig.EncoderSetup;
import encoders.EncoderContext;
import encoders.EncoderException;
import encoders.TypeEncoder;
import encoders.ValueWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class DataEncoder {
    private final Map<Class<?>, TypeEncoder<?>> objectEncoders;
    private final Map<Class<?>, ValueWriter<?>> valueEncoders;
    private final TypeEncoder<Object> fallbackEncoder;

    DataEncoder(Map<Class<?>, TypeEncoder<?>> objectEncoders, Map<Class<?>, ValueWriter<?>> valueEncoders, TypeEncoder<Object> fallbackEncoder) {
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    public void encode(Object o, OutputStream out) throws IOException {
        (new StreamEncoder(out, this.objectEncoders, this.valueEncoders, this.fallbackEncoder)).encode(o);
    }

    /**
     * The IOException is swallowed, so the bytes written before a failure are returned;
     * ByteArrayOutputStream itself does not throw on write.
     */
    public byte[] encodeToBytes(Object o) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        try {
            this.encode(o, bytes);
        } catch (IOException e) {
        }

        return bytes.toByteArray();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder implements EncoderRegistry<Builder> {
        private static final TypeEncoder<Object> defaultFallbackEncoder;
        private final Map<Class<?>, TypeEncoder<?>> objectEncoders = new HashMap<>();
        private final Map<Class<?>, ValueWriter<?>> valueEncoders = new HashMap<>();
        private TypeEncoder<Object> fallbackEncoder;

        public Builder() {
            this.fallbackEncoder = defaultFallbackEncoder;
        }

        /**
         * Used as the default fallback; the message carries the canonical name of the unmatched
         * object's class.
         */
        private static void throwNoEncoder(Object object, EncoderContext context) {
            throw new EncoderException("Couldn't find encoder for type " + object.getClass().getCanonicalName());
        }

        @Override
        public <U> Builder registerEncoder(Class<U> clazz, TypeEncoder<? super U> encoder) {
            this.objectEncoders.put(clazz, encoder);
            // Removing any value writer for the class leaves it with one kind of encoder, the one
            // registered last.
            this.valueEncoders.remove(clazz);
            return this;
        }

        public DataEncoder build() {
            return new DataEncoder(new HashMap<>(this.objectEncoders), new HashMap<>(this.valueEncoders), this.fallbackEncoder);
        }

        public Builder configure(EncoderSetup configurator) {
            // The setup registers its encoders on this builder, and returning this allows chaining
            // before build.
            configurator.configure(this);
            return this;
        }

        static {
            defaultFallbackEncoder = Builder::throwNoEncoder;
        }
    }
}
