/*
 * Creates each thread-related command on request, returning a new instance per call, so no command
 * object is shared between callers. The two thread dump creators return the ThreadDumpCommand
 * interface, while the two sampling creators return their concrete classes.
 */
package com.sap.jvm.profiling.impl.thread.command;

import com.sap.jvm.profiling.impl.core.command.CommandFactoryImpl;
import com.sap.jvm.profiling.thread.command.ThreadCommandFactory;
import com.sap.jvm.profiling.thread.command.ThreadDumpCommand;
import com.sap.jvm.profiling.thread.command.ThreadDumpConfiguration;

public final class ThreadCommandFactoryImpl extends CommandFactoryImpl implements ThreadCommandFactory {
  
  @Override
  public DisableThreadStateSamplingCommandImpl createDisableThreadStateSamplingCommand() {
    return new DisableThreadStateSamplingCommandImpl();
  }
  
  @Override
  public EnableThreadStateSamplingCommandImpl createEnableThreadStateSamplingCommand() {
    return new EnableThreadStateSamplingCommandImpl();
  }

  @Override
  public ThreadDumpCommand createEnableThreadDumpsCommand( final ThreadDumpConfiguration threadDumpConfiguration ) {
		
	// The configuration is passed through without checks; its values are read only when the
	// command is printed or serialized.
	return new EnableThreadDumpsCommandImpl( threadDumpConfiguration );
  }

  @Override
  public ThreadDumpCommand createDisableThreadDumpsCommand() {
	
	return new DisableThreadDumpsCommandImpl();
  }
}
