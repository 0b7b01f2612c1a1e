package com.sap.jvm.profiling.memory.command;

import com.sap.jvm.profiling.core.command.CommandFactory;

/**
 * Factory for commands that set the path of the GC history dump file.
 */
public interface GcHistoryFileCommandFactory extends CommandFactory {

	/**
	 * Create GcHistoryFileCommand instance
	 * 
	 * @param fileName the path of GC history dump file
	 * @return GcHistoryFileCommand instance
	 */
    GcHistoryFileCommand createGcHistoryFileDumpCommand(String fileName);
}
