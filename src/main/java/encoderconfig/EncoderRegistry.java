package encoderconfig;

import encoders.TypeEncoder;

/**
 * Takes the encoder of a class; T is the registry itself, returned for chaining.
 */
public interface EncoderRegistry<T extends EncoderRegistry<T>> {
    <U> T registerEncoder(Class<U> clazz, TypeEncoder<? super U> encoder);
}
