package com.sap.jvm.profiling.api;

import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.net.command.NetworkTraceConfiguration;

/**
 * Specification for a network trace.
 * @see ProfilingRun#enableTrace(ProfilingTraceSpec)
 */
public final class NetworkTraceSpec extends ProfilingTraceSpec {
  /**
   * Defaults to true. Unlike the other flags, it has no public DEFAULT constant.
   */
  private boolean resolveAllHosts = true;
  
  @Override
  public ProfilingCapabilities[] getNeededCapabilities() {
    return new ProfilingCapabilities[] { ProfilingCapabilities.NetworkTrace };
  }

  /**
   * Checks whether to resolve all hosts and include these information in the
   * trace file.
   * @return resolveAllHosts
   * @see #setResolveAllHosts(boolean)
   */
  public boolean isResolveAllHosts() {
    return resolveAllHosts;
  }
  
  /**
   * Sets whether to resolve all hosts and include this information in the
   * trace file. By default, all hosts are resolved.
   * @param resolveAllHosts
   *        true to resolve all hosts; false, otherwise
   */
  public void setResolveAllHosts(final boolean resolveAllHosts) {
    this.resolveAllHosts = resolveAllHosts;
  }
  
  @Override
  Command getEnableCommand() {
    // The thread filter and host resolution are both fixed into the configuration when the enable
    // command is built, so later setter calls affect only the next enable.
    final NetworkTraceConfiguration config = new NetworkTraceConfiguration();
    config.setThreadFilter(createThreadFilter());
    config.setResolveAllHosts(resolveAllHosts);
    return netCmdFactory.createEnableNetworkTraceCommand(config);
  }
  
  @Override
  Command getDisableCommand() {
    return netCmdFactory.createDisableNetworkTraceCommand();
  }
}
