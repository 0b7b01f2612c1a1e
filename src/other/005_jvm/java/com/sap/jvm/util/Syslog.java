package com.sap.jvm.util;

import com.sap.jvm.APIFactory;

/**
 * Provides access to the syslog facility of the underlying operating system.<br>
 * This should only be used for important, user relevant messages that need to be printed also after a JVM shutdown.
 */
public final class Syslog {

  private Syslog() {
  }

  /**
   * Both flags and the component are passed on unchanged. Nothing here decides between error and
   * warning.
   */
  public static void logUser(boolean isError, boolean isWarning, String component, String msg) {
    APIFactory.logInSyslog(isError, isWarning, component, msg);
  }

}
