package com.sap.jvm.impl.common.monitor.stacktrace;

/**
 * Error signalling that a requested native memory area could not be allocated.
 * 
 * @deprecated The functionality provided within this class is deprecated.
 */
@Deprecated
public class OutOfNativeMemoryError extends Error {

	/**
	 * Serial Version UID to avoid deserialization errors.
	 */
	private static final long serialVersionUID = -1532671316775855580L;

	/**
	 * Default constructor. 
	 */
	public OutOfNativeMemoryError() {
		// Extends Error, not Exception, so callers are not forced to declare or catch it. Every
		// constructor passes its arguments unchanged to Error.
		super();
	}

	/**
	 * Constructor.
	 * 
	 * @param message  error message
	 * @param cause   throwable causing this error
	 */
	public OutOfNativeMemoryError(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructor.
	 * 
	 * @param message  error message
	 */
	public OutOfNativeMemoryError(String message) {
		super(message);
	}

	/**
	 * Constructor.
	 * 
	 * @param cause   throwable causing this error
	 */
	public OutOfNativeMemoryError(Throwable cause) {
		super(cause);
	}

}
