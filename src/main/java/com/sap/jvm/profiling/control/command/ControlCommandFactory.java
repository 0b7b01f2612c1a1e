/*
 * Factory contract for control commands: each method builds one command type, for stopping,
 * pausing or resuming tracing, resuming the VM, forwarding, flushing or querying trace info.
 */
package com.sap.jvm.profiling.control.command;

import com.sap.jvm.profiling.core.command.CommandFactory;

public interface ControlCommandFactory extends CommandFactory{
  
  
  StopProfilingCommand createStopProfilingCommand();
  
  PauseTracingCommand createPauseTracingCommand();
  
  ResumeTracingCommand createResumeTracingCommand();
  
  ResumeVMCommand createResumeVMCommand();
  
  JvmProfForwardCommand createJvmProfForwardCommand();
  
  /**
   * Only creator that takes input: the command XML text and a numeric id.
   */
  JvmProfStartProfilingCommand createJvmProfStartProfilingCommand(String commandXML, long id);
  
  ProfilingTraceInfoCommand createProfilingTraceInfoCommand();
  
  FlushCommand createFlushCommand();
  
}
