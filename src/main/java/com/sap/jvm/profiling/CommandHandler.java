package com.sap.jvm.profiling;

import com.sap.jvm.profiling.core.command.Command;

import java.io.IOException;

/**
 * This is the interface to handle an output stream/connection which is used 
 * for sending control commands to the JVM.
 */
public interface CommandHandler {

    /**
     * Sends a control command to the profiling agent/JVM.
     * 
     * @param command
     *            The command
     * @throws IOException
     */
    void sendCommand(Command command) throws IOException;
}
