/*
 * Checked exception whose message is printed to the user as the report error.
 */
package com.sap.jvm.profiling.tools.report;

public final class JvmProfReportException extends Exception {

  public JvmProfReportException(final String message) {
    super(message);
  }
}
