package java.io;

import com.sap.jvm.extension.java.base.ExtendedExceptionGenerator;
import com.sap.jvm.extension.java.base.VmNativesJavaBase;

import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Signals that an I/O exception of some sort has occurred. This class is the
 * general class of exceptions produced by failed or interrupted I/O operations.
 *
 * @see java.io.InputStream
 * @see java.io.OutputStream
 */
public class IOException extends Exception {
	/**
	 * Keep this value fixed so that previously serialized instances still deserialize.
	 */
	static final long serialVersionUID = 7818375828146090155L;

	/**
	 * Constructs an {@code IOException} with {@code null} as its error
	 * detail message.
	 */
	public IOException() {
		super();
	}

	/**
	 * Constructs an {@code IOException} with the specified detail
	 * message.
	 *
	 * @param message
	 *            The detail message (which is saved for later retrieval by the
	 *            {@link Throwable#getMessage()} method)
	 */
	public IOException(String message) {
		super(message);
	}

	/**
	 * Constructs an {@code IOException} with the specified detail
	 * message and cause.
	 *
	 * <p>
	 * Note that the detail message associated with {@code cause} is <i>not</i>
	 * automatically incorporated into this exception's detail message.
	 *
	 * @param message
	 *            The detail message (which is saved for later retrieval by the
	 *            {@link Throwable#getMessage()} method)
	 *
	 * @param cause
	 *            The cause (which is saved for later retrieval by the
	 *            {@link Throwable#getCause()} method). (A <tt>null</tt> value
	 *            is permitted, and indicates that the cause is nonexistent or
	 *            unknown.)
	 */
	public IOException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructs an {@code IOException} with the specified cause and a detail
	 * message of {@code (cause==null ? null : cause.toString())} (which
	 * typically contains the class and detail message of {@code cause}). This
	 * constructor is useful for IO exceptions that are little more than
	 * wrappers for other throwables.
	 *
	 * @param cause
	 *            The cause (which is saved for later retrieval by the
	 *            {@link Throwable#getCause()} method). (A <tt>null</tt> value
	 *            is permitted, and indicates that the cause is nonexistent or
	 *            unknown.)
	 */
	public IOException(Throwable cause) {
		super(cause);
	}

	/**
	 * Generate extended exception message according to kernel native extension
	 *
	 * @param msg
	 *            message text
	 * @return extended exception message
	 */
	private String getSapJvmExtendedMessage(String msg) {
		// A null message stays null, and the extension is then never queried.
		if (msg == null) {
			return null;
		}

		/* get current extension */
		String e = getExtension();
        // With no extension, the message is returned unchanged.
        if (e.isEmpty()){
            return msg;
        }
		/* return message with extension */
		return msg + e;
	}

	/**
	 * get current extension short string
	 *
	 * @return extension
	 */
	private String getExtension() {
		// This is the default whenever the native lookup yields something other than an int array.
		String extendedMessage = "";
		
		/* retrieve IOException extension from native */
		final Exception thisException = this;
		// The native query runs privileged, so the lookup does not depend on the caller's
		// permissions. thisException lets the anonymous action refer to this exception.
		Object extendedExceptionInformation = AccessController.doPrivileged(new PrivilegedAction<Object>(){
			public Object run() {
				return VmNativesJavaBase.getExtendedExceptionInformation(thisException);
			}
		});
		
		// instanceof is false for null, so a null result also leaves the empty string.
		if (extendedExceptionInformation instanceof int[]) {
			int[] e = (int[])extendedExceptionInformation;
			
			/* generate extended message */
			extendedMessage = ExtendedExceptionGenerator.composeMessage(e);			
		}
		
		return extendedMessage;
	}
}
