/*
 * Declares what the UI needs from a profiled target: its name and unique identifier, paired
 * capability checks (canTerminate, canSuspend and so on) and state checks, its configuration,
 * trace set and capabilities, and operations to apply action sets, disconnect, terminate, suspend,
 * resume and destroy it.
 */
package com.sap.jvm.profiling.ui.widgets.configuration;

import com.sap.jvm.profiling.controller.action.ActionSet;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceSet;
import com.sap.jvm.profiling.core.ProfilingCapabilities;

public interface ProfilingTarget {
	
    String getTargetName();
    
    String getUniqueIdentifier();
	
    boolean canTerminate();
    
    boolean canSuspend();
    
    boolean canResume();
    
    boolean canDisconnect();
    
    boolean isTerminated();
    
    boolean isDisconnected();
    
    boolean isSuspended();

    
    /**
     * The meaning of the int values returned by getInitializationState is not defined in this
     * interface.
     */
    boolean isInitialized();
    
    int getInitializationState();
    
    
    Configuration getConfiguration();
    
    ProfilingTraceSet getProfilingTraceSet();
    
    ProfilingCapabilities getCapabilities();

    
    /**
     * Both ways of applying an action set take the same arguments, including a flag that enables
     * alerting when an error occurs.
     */
    void applyActions(ActionSet actionSet, boolean enableAlertOnError);
    
    void applyActionsAndWait(ActionSet actionSet, boolean enableAlertOnError);
    
    
    void disconnectTarget();
    
    void terminateTarget();    

    void resumeTarget();

    void suspendTarget();

    void destroy();    
}
