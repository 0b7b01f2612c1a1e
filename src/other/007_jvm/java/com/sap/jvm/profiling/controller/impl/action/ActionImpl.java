/*
 * Base of every action in this package. It holds one shared instance of each command family
 * factory, created from ProfilingFactory when the class is initialised. It leaves getCommand to
 * subclasses, and each subclass picks the factory that fits its trace or action kind.
 */
package com.sap.jvm.profiling.controller.impl.action;

import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.control.command.ControlCommandFactory;
import com.sap.jvm.profiling.controller.action.Action;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.io.command.IOCommandFactory;
import com.sap.jvm.profiling.memory.command.MemoryCommandFactory;
import com.sap.jvm.profiling.method.command.MethodCommandFactory;
import com.sap.jvm.profiling.net.command.NetworkCommandFactory;
import com.sap.jvm.profiling.sync.command.SynchronizationCommandFactory;

public abstract class ActionImpl implements Action {
	
	/**
	 * Static fields are initialised in declaration order when the class loads, so an exception
	 * from any ProfilingFactory create call surfaces as an ExceptionInInitializerError on first
	 * use of an action class.
	 */
	protected static final MemoryCommandFactory MEM_CMD_FACTORY = ProfilingFactory.createMemoryCommandFactory();
	protected static final MethodCommandFactory METHOD_CMD_FACTORY = ProfilingFactory.createMethodCommandFactory();
	protected static final IOCommandFactory IO_CMD_FACTORY = ProfilingFactory.createIOCommandFactory();
    protected static ControlCommandFactory CTRL_CMD_FACTORY = ProfilingFactory.createControlCommandFactory();
    protected static SynchronizationCommandFactory SYNCHRONIZATION_CMD_FACTORY = ProfilingFactory.createSynchronizationCommandFactory();
    protected static NetworkCommandFactory NETWORK_CMD_FACTORY = ProfilingFactory.createNetworkCommandFactory();
    
	/**
	 * Subclasses either return a command cached in their constructor or ask a factory for a new
	 * one on each call.
	 */
	public abstract Command getCommand();
}
