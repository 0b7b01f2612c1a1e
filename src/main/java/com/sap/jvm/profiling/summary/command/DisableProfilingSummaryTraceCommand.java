package com.sap.jvm.profiling.summary.command;

import com.sap.jvm.profiling.core.command.Command;

/**
 * This is the interface for the cancelation request asking the VM to disable summary
 * tracing. The VM is requested to sends all buffered profiling events even if they
 * would still be cached otherwise.<br>
 * Any changes in the hash class allocation statistic structures must be reported with 
 * the summary events even if the disabling occurs while idling (no triggered GCs).
 * <br>
 * The {@link DisableProfilingSummaryTraceResponse} acknowledges the disabling.
 */
public interface DisableProfilingSummaryTraceCommand extends Command {
    
}
