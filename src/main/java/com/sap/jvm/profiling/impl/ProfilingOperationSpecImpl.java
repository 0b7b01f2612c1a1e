/*
 * Base type for operation specs that a profiling run accepts in perform: the run checks that a
 * spec's implementation is of this type, sends the command from getCommand once, and reports
 * failure if sending throws an IOException.
 */
package com.sap.jvm.profiling.impl;

import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.api.ProfilingOperationSpecImplInterface;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.memory.command.MemoryCommandFactory;
import com.sap.jvm.profiling.thread.command.ThreadCommandFactory;

public abstract class ProfilingOperationSpecImpl implements ProfilingOperationSpecImplInterface
{

	/* ================ Members ================ */

	/** Memory Profiler command factory */
	protected static final MemoryCommandFactory memCmdFactory = ProfilingFactory.createMemoryCommandFactory();
	/** Thread Profiler command factory */
	protected static final ThreadCommandFactory threadCmdFactory = ProfilingFactory.createThreadCommandFactory();

	/* ================ Methods ================ */

	/**
	 * Return command
	 */
	abstract Command getCommand();

}
