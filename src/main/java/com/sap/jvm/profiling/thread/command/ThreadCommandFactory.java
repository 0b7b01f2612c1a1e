/*
 * Extends CommandFactory with creators for the thread sampling and thread dump commands. Both dump
 * creators are declared to return the common ThreadDumpCommand type, so a caller needing
 * getConfiguration must cast.
 */
package com.sap.jvm.profiling.thread.command;

import com.sap.jvm.profiling.core.command.CommandFactory;

public interface ThreadCommandFactory extends CommandFactory{

	public EnableThreadStateSamplingCommand createEnableThreadStateSamplingCommand();
	public DisableThreadStateSamplingCommand createDisableThreadStateSamplingCommand();
	
	public ThreadDumpCommand createEnableThreadDumpsCommand(ThreadDumpConfiguration config);
	public ThreadDumpCommand createDisableThreadDumpsCommand();
}
