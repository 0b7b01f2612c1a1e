package com.sap.jvm.profiling.jit.command;

import com.sap.jvm.profiling.core.command.Command;

/**
 * Enable JIT events. The resulting response is {@link EnableJitEventsResponse}.
 *
 */
public interface EnableJitEventsCommand extends Command {
    
}
