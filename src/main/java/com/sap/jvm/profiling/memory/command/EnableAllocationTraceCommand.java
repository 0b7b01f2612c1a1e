package com.sap.jvm.profiling.memory.command;

import com.sap.jvm.profiling.core.command.Command;

/**
 * <code>EnableAllocationTraceCommand</code> activates the tracing allocations of objects.
 * <p>
 * In addition to the information about the object's size, its class and the stack information all objects tracked can
 * be assigned an Object ID. It allows the identification of an object in deallocation traces.
 * </p>
 * For each allocation the following information is traced:
 * <ul>
 * <li>object's class name</li>
 * <li>timestamp</li>
 * <li>stacktrace and stacktrace hash code</li>
 * <li>asynchronous unique ID of the object, if object IDs are used</li>.
 * </ul>
 * <p>
 * The tracing is configured by an {@link AllocationTraceConfiguration}.
 * </p>
 * 
 * 
 * @see AllocationTraceConfiguration
 * @see Command
 */
public interface EnableAllocationTraceCommand extends Command {

}
