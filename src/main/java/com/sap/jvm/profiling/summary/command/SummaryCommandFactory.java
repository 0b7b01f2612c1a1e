package com.sap.jvm.profiling.summary.command;

import com.sap.jvm.profiling.core.command.CommandFactory;

/**
 * Using this factory the commands related to summary profiling events can
 * be created for sending.
 * 
 * 
 */
public interface SummaryCommandFactory extends CommandFactory {
    
    /**
     * Return a new handshake command activating the summary events.<br>
     * A {@link EnableProfilingSummaryTraceResponse response} is expected from the VM.
     * 
     * @param config Specifies which subsystems are to be profiles.
     * 
     * @return a new handshake command for enabling summary events.
     */
    public EnableProfilingSummaryTraceCommand createEnableProfilingSummaryTraceCommand(ProfilingSummaryConfiguration config);
    
    /**
     * Return a command disabling the profiling of summary events.
     * The {@link DisableProfilingSummaryTraceResponse response} to 
     * this command must be sent before the socket is closed or severed.
     * 
     * @return a new handshake command for disabling summary events.
     */
    public DisableProfilingSummaryTraceCommand createDisableProfilingSummaryTraceCommand();
}
