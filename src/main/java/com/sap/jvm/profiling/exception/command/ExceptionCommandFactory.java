package com.sap.jvm.profiling.exception.command;

/**
 * Factory for the {@link EnableExceptionTraceCommand} and {@link DisableExceptionTraceCommand} commands.
 */
public interface ExceptionCommandFactory {
    /**
     * Creates an {@link EnableExceptionTraceCommand} command.
     * @param config the exception trace configuration
     * @return enable command
     */
    public EnableExceptionTraceCommand createEnableExceptionTraceCommand(ExceptionTraceConfiguration config);
    /**
     * Create {@link DisableExceptionTraceCommand} command.
     * @return disable command
     */
    public DisableExceptionTraceCommand createDisableExceptionTraceCommand();
}
