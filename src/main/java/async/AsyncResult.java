package async;

/**
 * The result of a read that completes later.
 */
public interface AsyncResult<T> {
}
