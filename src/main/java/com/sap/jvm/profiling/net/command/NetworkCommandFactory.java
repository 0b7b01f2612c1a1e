/*
 * Factory for the two network trace commands: enabling takes a NetworkTraceConfiguration, while
 * disabling takes no arguments.
 */
package com.sap.jvm.profiling.net.command;

public interface NetworkCommandFactory {
  EnableNetworkTraceCommand createEnableNetworkTraceCommand(NetworkTraceConfiguration networkTraceConfig);
  DisableNetworkTraceCommand createDisableNetworkTraceCommand();
}
