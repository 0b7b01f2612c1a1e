package com.sap.jvm.profiling.jit.command;

import com.sap.jvm.profiling.core.command.Command;

/**
 * Disable JIT events. Complement of {@link EnableJitEventsCommand}. The resulting response is 
 * {@link DisableJitEventsResponse}.
 *
 */
public interface DisableJitEventsCommand extends Command {

}
