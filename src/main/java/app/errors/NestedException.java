package app.errors;

/**
 * A runtime exception nesting a cause; a missing cause is replaced by a
 * {@link NullPointerException}.
 *
 * @see WrappedException
 */
public final class NestedException extends RuntimeException {

    public NestedException(final String message, final Throwable cause) {
        // Same rule as WrappedException: getCause() is never null after construction.
        super(message, cause == null ? new NullPointerException() : cause);
    }

}
