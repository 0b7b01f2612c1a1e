package com.sap.jvm.profiling.summary.response;

import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.summary.command.ProfilingSummaryConfiguration;

/**
 * A response acknowledging that the summary trace is about to be enabled. 
 * Once this response sent by the VM the Event Test Driver deletes the existing 
 * profiling file and start storing all summary events after the reception of
 * the response. If summary profiling is not support a null response is to be send. 
 */
public interface EnableProfilingSummaryTraceResponse extends Response {
    
    /**
     * Return the configuration as accepted by the VM at the beginning 
     * of the profiling.
     * This configuration may be otperally different from the expected configuration 
     * as which subsystems are actually summarized is at the discretion of the VM. 
     */
    ProfilingSummaryConfiguration getConfiguration();
}
