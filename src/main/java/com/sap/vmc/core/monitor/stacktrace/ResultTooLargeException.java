package com.sap.vmc.core.monitor.stacktrace;

/**
 * This exception is thrown when the amount of stack frame samples to store
 * is too large. The maximum number of frames is getting computed from
 * parameters.
 */
@Deprecated
public class ResultTooLargeException extends RuntimeException {

  /*
   * Serial version UID.
   */
  private static final long serialVersionUID = -5364735445522151100L;

  /**
   * Creates a result too large exception.
   */
  public ResultTooLargeException() {
    // Unchecked, so callers of getExtendedStackTrace are not forced to catch it. With this
    // constructor the message and the cause are both null.
    super();
  }

  /**
   * Creates a result too large exception.
   * 
   * @param message
   *          A readable description about the error.
   * 
   * @param cause
   *          Previous cause.
   */
  public ResultTooLargeException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * Creates a result too large exception.
   * 
   * @param message
   *          A readable description about the error.
   */
  public ResultTooLargeException(String message) {
    super(message);
  }

  /**
   * Creates a result too large exception.
   * 
   * @param cause
   *          Previous cause.
   */
  public ResultTooLargeException(Throwable cause) {
    super(cause);
  }
}
