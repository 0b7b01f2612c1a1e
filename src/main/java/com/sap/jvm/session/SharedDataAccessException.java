package com.sap.jvm.session;

import java.io.IOException;

/**
 * Exception indicating that an error occurred during shared data access
 */
public class SharedDataAccessException extends IOException {

  /**
   * Fixed so that serialized instances stay compatible across builds.
   */
  private static final long serialVersionUID = 2308265558055557976L;

  /**
   * Creates a new SharedDataAccessException with the specified detail message
   * @param s the detail message
   */
  public SharedDataAccessException(String s) {
    super(s);
  }

  /**
   * Creates a new SharedDataAccessException with the specified detail message and cause
   * @param s the detail message
   * @param cause the cause
   */
  public SharedDataAccessException(String s, Throwable cause) {
    super(s);
    // The cause can be set only once; any later initCause call on this exception throws
    // IllegalStateException.
    initCause(cause);
  }
}
