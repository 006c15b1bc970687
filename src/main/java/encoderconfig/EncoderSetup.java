package encoderconfig;

/**
 * Registers a set of encoders in one go.
 */
public interface EncoderSetup {
    void configure(EncoderRegistry<?> registry);
}
