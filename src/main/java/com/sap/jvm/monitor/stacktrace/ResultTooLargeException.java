package com.sap.jvm.monitor.stacktrace;

/**
 * 
 * Is thrown when the byte array, that is generated when extracting extended stack traces from
 * time consuming operation exceeds the maximum size.
 * @deprecated
 */
@Deprecated
public class ResultTooLargeException extends RuntimeException {

    /**
     * Fixed so that serialized instances stay compatible across builds of this class.
     */
    private static final long serialVersionUID = 9035817479163064473L;

    /**
     * Constructs a new <code>ResultTooLargeException</code> with <code>null</code> as its detail
     * message.
     * @deprecated
     */
    public ResultTooLargeException() {
        // Unchecked, so callers of methods that may throw it are not forced to declare or catch
        // it.
        super();
    }

    /**
     * Constructs a new <code>ResultTooLargeException</code> with the given message and cause.
     * @param message
     *            the detail message and may be saved for later retrieval by the {@link #getMessage}
     *            method.
     * @param cause
     *            the cause of the exception which can be retrieved by the{@link #getCause()} method.
     * @deprecated
     */
    public ResultTooLargeException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructs a new <code>ResultTooLargeException</code> with the given detailed message and
     * <code>null</code> as its cause.
     * @param message
     *            the detail message and may be saved for later retrieval by the{@link #getMessage}
     *            method.
     * @deprecated
     */
    public ResultTooLargeException(final String message) {
        super(message);
    }

    /**
     * Constructs a new <code>ResultTooLargeException</code> with the given cause. Its message is
     * <code>(cause == null ? null : cause.toString())</code>.
     * @param cause
     *            the cause of the exception which can be retrieved by the {@link #getCause()}
     *            method.
     * @deprecated
     */
    public ResultTooLargeException(final Throwable cause) {
        // The message becomes cause.toString(), or null when cause is null.
        super(cause);
    }

}
