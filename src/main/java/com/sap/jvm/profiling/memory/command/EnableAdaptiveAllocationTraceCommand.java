package com.sap.jvm.profiling.memory.command;

import com.sap.jvm.profiling.core.command.Command;

/**
 * EnableAdaptiveAllocationTraceCommand activates the low-overhead tracing allocations of objects. This command enables
 * the adaptive mode.
 * <p>
 * In addition to the information about the object's size, its class and the stack information all objects tracked can
 * be assigned an Object Identifier. It allows the identification of an object in deallocation traces.
 * </p>
 * 
 *
 * @see EnableAllocationTraceCommand
 * @see DeleteAllocationTraceCommand
 * @see Command
 */
public interface EnableAdaptiveAllocationTraceCommand extends Command {

}
