package com.sap.jvm.debugging.ui;

import com.sap.jvm.util.log.LogCollector;
import com.sap.jvm.util.log.LogProvider;

import java.io.IOException;

/**
 * Provider for SAP JVM Debugging logs.
 */
public final class DebuggingLogProvider implements LogProvider {
  
  /**
   * Adds log-files for the SAP JVM Debugging plugin.
   */
  public void addLogs(final LogCollector collector) throws IOException {
    // IOExceptions from collecting the plugin's log files pass through to the caller.
    Plugin.getDefault().addLogs(collector);
  }

}
