package com.sap.jvm.profiling.io.command;

/**
 * This factory allows creation of I/O commands.
 *
 * @see CommandFactory
 */
public interface IOCommandFactory {
    
    /**
     * Creates a new {@link EnableIOTraceCommand} instance.
     * @param config the configuration of the I/O tracing.
     * @return The new {@link EnableIOTraceCommand} instance.
     */
    EnableIOTraceCommand createEnableIOTraceCommand(IOTraceConfiguration config);

    /**
     * Creates a new {@link DisableIOTraceCommand}
     * @return The new {@link DisableIOTraceCommand} instance.
     */
    DisableIOTraceCommand createDisableIOTraceCommand();
}
