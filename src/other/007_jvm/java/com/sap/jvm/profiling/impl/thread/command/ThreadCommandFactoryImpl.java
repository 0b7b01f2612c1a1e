/*
 * Builds the command objects for thread operations. Each factory method returns a new instance,
 * covering enabling or disabling thread state sampling and requesting a thread dump.
 */
package com.sap.jvm.profiling.impl.thread.command;

import com.sap.jvm.profiling.impl.core.command.CommandFactoryImpl;
import com.sap.jvm.profiling.thread.command.ThreadCommandFactory;
import com.sap.jvm.profiling.thread.command.ThreadDumpCommand;

public final class ThreadCommandFactoryImpl extends CommandFactoryImpl implements ThreadCommandFactory {
	public DisableThreadStateSamplingCommandImpl createDisableThreadStateSamplingCommand() {
		return new DisableThreadStateSamplingCommandImpl();
	}

	public EnableThreadStateSamplingCommandImpl createEnableThreadStateSamplingCommand() {
		return new EnableThreadStateSamplingCommandImpl();
	}

	public ThreadDumpCommand createThreadDumpCommand() {
		return new ThreadDumpCommandImpl();
	}
	
}
