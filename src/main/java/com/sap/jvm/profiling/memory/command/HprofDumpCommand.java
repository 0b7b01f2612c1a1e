package com.sap.jvm.profiling.memory.command;

import com.sap.jvm.profiling.core.command.Command;

/**
 * This command generates a heap dump file in Heap Profiling format (HPROF).
 */
public interface HprofDumpCommand extends Command {

}
