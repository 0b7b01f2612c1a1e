package com.sap.jvm.profiling.memory.command;

import com.sap.jvm.profiling.core.command.Command;

/**
 * This command requests writing a heap dump in HPROF format.
 */
public interface WriteHprofHeapDumpCommand extends Command {

}
