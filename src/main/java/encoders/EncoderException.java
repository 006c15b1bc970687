package encoders;

/**
 * Thrown when an object cannot be encoded.
 */
public final class EncoderException extends RuntimeException {
    public EncoderException(String message) {
        super(message);
    }
}
