/*
 * Describes an IO trace: it needs only the IOTrace capability, and its enable command carries the
 * inherited thread filter, while the disable command takes no settings.
 */
package com.sap.jvm.profiling.api;

import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.io.command.IOTraceConfiguration;

/**
 * Specification for an IO trace.
 * @see ProfilingRun#enableTrace(ProfilingTraceSpec)
 */
public final class IOTraceSpec extends ProfilingTraceSpec {
  @Override
  public ProfilingCapabilities[] getNeededCapabilities() {
    return new ProfilingCapabilities[] { ProfilingCapabilities.IOTrace };
  }

  @Override
  Command getEnableCommand() {
    final IOTraceConfiguration config = new IOTraceConfiguration();
    // The filter is set before the command is created, so the enable command is built from the
    // completed configuration.
    config.setThreadFilter(createThreadFilter());
    return ioCmdFactory.createEnableIOTraceCommand(config);
  }

  @Override
  Command getDisableCommand() {
    return ioCmdFactory.createDisableIOTraceCommand();
  }
}
