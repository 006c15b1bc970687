/*
 * Checks the DataEncoder built from a builder: each class is encoded through the TypeEncoder
 * registered for it, and a class with none raises EncoderException. Registering a class again
 * replaces the earlier encoder. An encoder that is already built ignores registrations made
 * afterwards.
 */
package encoding;

import static org.junit.Assert.*;

import encoders.EncoderException;
import encoders.TypeEncoder;

import org.junit.Test;

public class DataEncoderTest {
    private static final class Pair {
        final Object a;
        final Object b;

        Pair(Object a, Object b) {
            this.a = a;
            this.b = b;
        }
    }

    /**
     * Adds field a, then field b, so the expected bytes below depend on that order and on the
     * nested Pair going through this same encoder.
     */
    private static final TypeEncoder<Pair> FIELDS = (p, ctx) -> ctx.add("a", p.a).add("b", p.b);

    @Test
    public void encodesFieldsThroughTheirEncodersWithNestedObjectsSizedFirst() {
        byte[] bytes = DataEncoder.newBuilder().registerEncoder(Pair.class, FIELDS).build()
                .encodeToBytes(new Pair(7, new Pair("hi", null)));
        assertArrayEquals(new byte[] {1, 'a', 'I', 0, 0, 0, 7, 1, 'b', 'O', 6, 1, 'a', 'S', 2, 'h', 'i'}, bytes);
    }

    @Test
    public void aClassWithoutEncoderRaisesEncoderExceptionNamingIt() {
        DataEncoder encoder = DataEncoder.newBuilder().registerEncoder(Pair.class, FIELDS).build();
        // Only Pair is registered, so a StringBuilder finds no encoder, and the message names the
        // class by its full name.
        EncoderException e = assertThrows(EncoderException.class, () -> encoder.encodeToBytes(new StringBuilder()));
        assertEquals("Couldn't find encoder for type java.lang.StringBuilder", e.getMessage());
    }

    @Test
    public void aLaterRegistrationReplacesAnEarlierOne() {
        // Registering Pair again through configure replaces FIELDS, so only the single long field
        // n is written and both fields of the Pair are ignored.
        byte[] bytes = DataEncoder.newBuilder().registerEncoder(Pair.class, FIELDS)
                .configure(r -> r.registerEncoder(Pair.class, (Pair p, encoders.EncoderContext ctx) -> ctx.add("n", 1L)))
                .build().encodeToBytes(new Pair(7, null));
        assertArrayEquals(new byte[] {1, 'n', 'J', 0, 0, 0, 0, 0, 0, 0, 1}, bytes);
    }

    @Test
    public void aBuiltEncoderDoesNotSeeLaterRegistrations() {
        DataEncoder.Builder builder = DataEncoder.newBuilder();
        DataEncoder encoder = builder.build();
        // The registration comes after build, so the encoder built above still has no encoder for
        // Pair and throws.
        builder.registerEncoder(Pair.class, FIELDS);
        assertThrows(EncoderException.class, () -> encoder.encodeToBytes(new Pair(7, null)));
    }
}
