/*
 * Settings for a hotspot trace: a user filter, whether sleeping threads are ignored (by default
 * they are) and requested method parameters, which stay null until set.
 */
package com.sap.jvm.profiling.controller.trace;

import com.sap.jvm.profiling.method.command.RequestedMethodParameter;

import java.util.List;

public final class PerformanceHotspotTraceSpec extends ProfilingTraceSpec  {

    public static final int MAX_STACK_TRACE_SIZE = -1;
    public static final boolean IGNORE_SLEEPING_THREADS = true;
    
    private String userFilter = "**";

    private boolean ignoreSleepingThreads = IGNORE_SLEEPING_THREADS;
    
    private List<RequestedMethodParameter> parameters;
    
    public String getUserFilter() {
        return userFilter;
    }
    public boolean isFilteringUser() {
        return isFiltering(userFilter);
    }
    
    public void setUserFilter(String userFilter) {
        // Patterns that do not filter ("", "*" or "**") are normalised to NO_FILTER, so "*" is
        // stored as "**" and isFilteringUser then returns false. A null pattern throws a
        // NullPointerException in isFiltering.
        if(isFiltering(userFilter)) {
            this.userFilter = userFilter;
        } else {
            this.userFilter = NO_FILTER;
        }
    }
    
    public void ignoreSleepingThreads() {
        ignoreSleepingThreads = true;
    }
    
    public void reportSleepingThreads() {
        ignoreSleepingThreads = false;
    }
    
    public boolean isIgnoringSleepingThreads() {
        return ignoreSleepingThreads;
    }
    
    /**
     * @param parameters the parameters to set
     */
    public void setRequestedMethodParameters(List<RequestedMethodParameter> parameters) {
        this.parameters = parameters;
    }
    
    /**
     * @return the parameters
     */
    public List<RequestedMethodParameter> getRequestedMethodParameters() {
        return parameters;
    }
    
    /**
     * Hides the identical static method in ProfilingTraceSpec.
     */
    public static boolean isFiltering(String pattern) {
        
        return pattern.length() > 0 && !NO_FILTER.equals(pattern) && !"*".equals(pattern);
    }
}
