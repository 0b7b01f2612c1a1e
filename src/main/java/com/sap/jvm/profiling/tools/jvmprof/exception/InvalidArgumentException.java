/*
 * Checked exception that carries only a message about an invalid argument.
 */
package com.sap.jvm.profiling.tools.jvmprof.exception;

public class InvalidArgumentException extends Exception {

  public InvalidArgumentException(String string) {
    super(string);
  }

}
