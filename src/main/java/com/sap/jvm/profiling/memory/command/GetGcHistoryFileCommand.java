package com.sap.jvm.profiling.memory.command;

import com.sap.jvm.profiling.core.command.Command;

/**
 * This command gets the path of GC history dump file.
 * 
 * The GC history file is used to dump a trace to the gc pauses during runtime.
 */
public interface GetGcHistoryFileCommand extends Command {

}
