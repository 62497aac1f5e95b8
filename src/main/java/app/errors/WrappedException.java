package app.errors;

/**
 * A runtime exception wrapping a cause; a missing cause is replaced by a
 * {@link NullPointerException}.
 *
 * @see NestedException
 */
public final class WrappedException extends RuntimeException {

    public WrappedException(final String message, final Throwable cause) {
        // A null cause still yields a non-null getCause(), a new NullPointerException.
        super(message, cause == null ? new NullPointerException() : cause);
    }

}
