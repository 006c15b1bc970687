package encoding;

import encoders.EncoderContext;
import encoders.TypeEncoder;
import encoders.ValueWriter;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Writes an object as the sequence of its fields. A field is its name, a one-byte type tag and the
 * value: 'I' int, 'J' long, 'D' double (big-endian), 'Z' boolean (one byte), 'S' string (length
 * and UTF-8 bytes), 'O' nested object (length, then its own fields or value bytes). Lengths, names
 * included, are unsigned varints.
 */
final class StreamEncoder implements EncoderContext {
    private final DataOutputStream out;
    private final Map<Class<?>, TypeEncoder<?>> objectEncoders;
    private final Map<Class<?>, ValueWriter<?>> valueEncoders;
    private final TypeEncoder<Object> fallbackEncoder;

    StreamEncoder(OutputStream out, Map<Class<?>, TypeEncoder<?>> objectEncoders, Map<Class<?>, ValueWriter<?>> valueEncoders, TypeEncoder<Object> fallbackEncoder) {
        this.out = new DataOutputStream(out);
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    /**
     * Through the encoder registered for the object's exact class, else its value writer, else
     * the fallback.
     */
    @SuppressWarnings("unchecked")
    StreamEncoder encode(Object o) throws IOException {
        TypeEncoder<Object> encoder = (TypeEncoder<Object>) objectEncoders.get(o.getClass());
        if (encoder != null) {
            encoder.encode(o, this);
            return this;
        }
        ValueWriter<Object> writer = (ValueWriter<Object>) valueEncoders.get(o.getClass());
        if (writer != null) {
            writer.write(o, out);
            return this;
        }
        fallbackEncoder.encode(o, this);
        return this;
    }

    @Override
    public EncoderContext add(String name, Object value) throws IOException {
        if (value == null) {
            return this;
        }
        if (value instanceof Iterable) {
            for (Object element : (Iterable<?>) value) {
                add(name, element);
            }
            return this;
        }
        if (value instanceof Integer) {
            return add(name, ((Integer) value).intValue());
        }
        if (value instanceof Long) {
            return add(name, ((Long) value).longValue());
        }
        if (value instanceof Double) {
            return add(name, ((Double) value).doubleValue());
        }
        if (value instanceof Boolean) {
            return add(name, ((Boolean) value).booleanValue());
        }
        if (value instanceof String) {
            writeName(name, 'S');
            writeBytes(((String) value).getBytes(StandardCharsets.UTF_8));
            return this;
        }
        // Measured first by encoding it into a stream that only counts, so its length can lead it.
        CountingOutputStream counter = new CountingOutputStream();
        new StreamEncoder(counter, objectEncoders, valueEncoders, fallbackEncoder).encode(value);
        writeName(name, 'O');
        writeVarint(counter.getByteCount());
        encode(value);
        return this;
    }

    @Override
    public EncoderContext add(String name, int value) throws IOException {
        writeName(name, 'I');
        out.writeInt(value);
        return this;
    }

    @Override
    public EncoderContext add(String name, long value) throws IOException {
        writeName(name, 'J');
        out.writeLong(value);
        return this;
    }

    @Override
    public EncoderContext add(String name, double value) throws IOException {
        writeName(name, 'D');
        out.writeDouble(value);
        return this;
    }

    @Override
    public EncoderContext add(String name, boolean value) throws IOException {
        writeName(name, 'Z');
        out.writeBoolean(value);
        return this;
    }

    private void writeName(String name, char tag) throws IOException {
        writeBytes(name.getBytes(StandardCharsets.UTF_8));
        out.writeByte(tag);
    }

    private void writeBytes(byte[] bytes) throws IOException {
        writeVarint(bytes.length);
        out.write(bytes);
    }

    /**
     * Seven bits a byte, lowest first; the high bit is set on every byte but the last.
     */
    private void writeVarint(long value) throws IOException {
        while ((value & ~0x7FL) != 0) {
            out.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.writeByte((int) value);
    }
}
