package com.sap.jvm.profiling.memory.command;

import com.sap.jvm.profiling.core.command.Command;

/**
 * EnableObjectDeathTraceCommand lets JVM send information about allocated objects when they die.
 * <p>
 * This information includes the following information for the dead objects:
 * <ul>
 * <li>object_id</li>
 * <li>thread_id</li>
 * <li>stacktrace_hashcode</li>
 * <li>cause_of_death</li>
 * <li>time_of_death</li>
 * </ul>
 * <p>
 * Information about stacktrace, -elements and threads, which is sent in other events, can be reused by looking up
 * stacktrace_id in tracked information.
 * </p>
 * To see the information about an dead object, it needs to be informed that this object was allocated, using the
 * command EnableAllocationTraceCommand, which dumps this information.
 * 
 *
 * @see EnableAllocationTraceCommand
 */
public interface EnableObjectDeathTraceCommand extends Command {

}
