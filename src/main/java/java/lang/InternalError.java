package java.lang;

import com.sap.jvm.extension.java.base.VmNativesJavaBase;

import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Thrown to indicate some unexpected internal error has occurred in the Java Virtual Machine.
 */
public class InternalError extends VirtualMachineError {
	private static final long serialVersionUID = -9062593416125562365L;

	/**
	 * Constructs an {@code InternalError} with no detail message.
	 */
	public InternalError() {
	    super();
	    // Every constructor reports the error right after super has set the message and cause, so
	    // the reported object already carries them. It is enqueued first and then logged. The
	    // calls run privileged so that they do not depend on the caller's permissions.
	    AccessController.doPrivileged(new PrivilegedAction<Void>() {
	      public Void run() {
	        VmNativesJavaBase.enqueueErrorQueue(InternalError.this);
	        VmNativesJavaBase.logInternalError(InternalError.this);
	        return null;
	      }
	    });
	}

	/**
	 * Constructs an {@code InternalError} with the specified detail message.
	 *
	 * @param message
	 *            the detail message.
	 */
	public InternalError(String message) {
	    super(message);
	    // This is the same reporting as the no-argument constructor. Keep all four constructors in
	    // step.
	    AccessController.doPrivileged(new PrivilegedAction<Void>() {
	      public Void run() {
	        VmNativesJavaBase.enqueueErrorQueue(InternalError.this);
	        VmNativesJavaBase.logInternalError(InternalError.this);
	        return null;
	      }
	    });
	}

	/**
	 * Constructs an {@code InternalError} with the specified detail
	 * message and cause.
	 *
	 * @param message
	 *            the detail message.
	 * @param cause
	 *            the cause. A {@code null} value is permitted, and
     *        indicates that the cause is nonexistent or unknown.
	 */
	public InternalError(String message, Throwable cause) {
	    super(message, cause);
	    // This is the same reporting as the other constructors.
	    AccessController.doPrivileged(new PrivilegedAction<Void>() {
	      public Void run() {
	        VmNativesJavaBase.enqueueErrorQueue(InternalError.this);
	        VmNativesJavaBase.logInternalError(InternalError.this);
	        return null;
	      }
	    });
	}

	  /**
	   * Constructs an {@code InternalError} with the specified cause
	   * and a detail message of {@code (cause==null ? null : cause.toString())}
	   * (which typically contains the class and detail message of cause).
	   *
	   * @param cause
	   *            the cause. A {@code null} value is permitted, and
	   *        indicates that the cause is nonexistent or unknown.
	   */
	  public InternalError(Throwable cause) {
	    super(cause);
	    // This is the same reporting as the other constructors.
	    AccessController.doPrivileged(new PrivilegedAction<Void>() {
	      public Void run() {
	        VmNativesJavaBase.enqueueErrorQueue(InternalError.this);
	        VmNativesJavaBase.logInternalError(InternalError.this);
	        return null;
	      }
	    });
	  }
}
