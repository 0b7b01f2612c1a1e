package com.sap.jvm.profiling.memory.command;

import com.sap.jvm.profiling.core.command.Command;

/**
 * This command sets the path of GC history dump file.
 * 
 * This file is used to dump a trace to the gc pauses during runtime.
 */
public interface GcHistoryFileCommand extends Command {

}
