/*
 * Factory that creates the GC history file dump command for a given name; it adds no state of its
 * own to the base factory.
 */
package com.sap.jvm.profiling.impl.memory.command;

import com.sap.jvm.profiling.impl.core.command.CommandFactoryImpl;
import com.sap.jvm.profiling.memory.command.GcHistoryFileCommand;
import com.sap.jvm.profiling.memory.command.GcHistoryFileCommandFactory;

public final class GcHistoryFileCommandFactoryImpl extends CommandFactoryImpl implements GcHistoryFileCommandFactory
{
	public GcHistoryFileCommandFactoryImpl()
	{
		super();
	}

	@Override
	public GcHistoryFileCommand createGcHistoryFileDumpCommand(String name)
	{
		// The name is not checked here, so a null one only fails when the command writes it.
		return new GcHistoryFileCommandImpl(name);
	}
}
