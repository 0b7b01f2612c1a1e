package com.sap.jvm.profiling.summary.command;

import com.sap.jvm.profiling.core.command.Command;

/**
 * This is the interface for the request asking the VM to enable the summary trace.
 * It is sent together with a {@link ProfilingSummaryConfiguration configuration}.
 * This configuration will always be supported.<br>
 * When the tracing is enabled the VM is supposed to track the current allocation 
 * statistic per class toghether with the CPU time spent in each thread. Either
 * after each triggered GC or in a regular time interval all cached information is 
 * to be sent toghether with class and thread informations through default profiling
 * events.<br>
 * 
 */
public interface EnableProfilingSummaryTraceCommand extends Command {

    
}
