package com.sap.jvm.session;

import java.io.IOException;

/**
 * Exception indicating that not enough shared data is available to perform an allocation
 */
public class OutOfSharedMemoryException extends IOException {

  /**
   * Fixed so that serialized instances stay compatible across builds.
   */
  private static final long serialVersionUID = -4278401011352356605L;

  /**
   * Creates a new OutOfSharedMemoryException with the specified detail message
   * @param s the detail message
   */
  public OutOfSharedMemoryException(String s) {
    super(s);
  }

  /**
   * Creates a new OutOfSharedMemoryException with the specified detail message and cause
   * @param s the detail message
   * @param cause the cause
   */
  public OutOfSharedMemoryException(String s, Throwable cause) {
    super(s);
    // The cause can be set only once; any later initCause call on this exception throws
    // IllegalStateException.
    initCause(cause);
  }
}
