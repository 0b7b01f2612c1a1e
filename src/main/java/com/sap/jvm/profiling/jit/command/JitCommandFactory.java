package com.sap.jvm.profiling.jit.command;

import com.sap.jvm.profiling.core.command.CommandFactory;

/**
 * This factories allow the creation of JIT commands.
 *
 * @see CommandFactory
 * @see Command
 */
public interface JitCommandFactory extends CommandFactory {

    /** Creates a new {@link EnableJitEventsCommand} instance.
     *
     * @return The new {@link EnableJitEventsCommand} instance.
     */
    public EnableJitEventsCommand createEnableJitEventsCommand();

    /**
     * Creates a new {@link DisableJitEventsCommand} instance.
     *
     * @return The new {@link DisableJitEventsCommand} instance.
     */
    public DisableJitEventsCommand createDisableJitEventsCommand();
}
