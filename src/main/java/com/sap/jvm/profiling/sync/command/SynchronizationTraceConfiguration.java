package com.sap.jvm.profiling.sync.command;

import com.sap.jvm.profiling.core.ThreadFilter;

import java.io.Serializable;

/**
 * This class specifies which synchronization events should be profiled. It specifies whether
 * monitor enter and exit events are to be profiled for a specific thread and synchronization blocks.
 * 
 */
public final class SynchronizationTraceConfiguration implements Serializable {
    /**
     * This fixed serialVersionUID keeps existing serialized configurations readable. Changing it
     * makes those streams fail to deserialize.
     */
    private static final long serialVersionUID = -2395725848004100935L;
    private ThreadFilter threadFilter = new ThreadFilter();
    private boolean withWaitNotify = false;
    
    
    /**
     * Define a filter for threads. Only events from threads fulfilling 
     * the criteria are reported by the VM.
     * 
     * @param filter The filter object. If null the default dummy filter is applied.
     */
    public void setThreadFilter(ThreadFilter filter) {
        // Null is replaced by a new default filter, so threadFilter is never null. That lets
        // equals and hashCode dereference it without a check.
        this.threadFilter = (filter == null) ? new ThreadFilter() : filter;
    }

    /**
     * Return the filter for threads. Only events from threads fulfilling 
     * the criteria are reported by the VM.
     * 
     * @return The filter object used for the profiling session.
     */
    public ThreadFilter getThreadFilter() {
        return threadFilter;
    }
    
    /**
     * Define if wait and notify events are to be profiled.
     * 
     * @param waitNotify true of these events are to be reported by the VM.
     */
    public void setWaitNotifyEnabled(boolean waitNotify) {
        this.withWaitNotify = waitNotify;
    }

    /**
     * Return whether wait and notify events are reported by the VM.
     * 
     * @return true of these events are reported by the VM.
     */
    public boolean isWaitNotifyEnabled() {
        return withWaitNotify;
    }

    /**
     * Compare the contents of the object to another object. All fields are compared.
     * 
     * @return true iff both objects are synchronization trace configurations and 
     *         all their fields are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj == null || !(obj instanceof SynchronizationTraceConfiguration)) {
            return false;
        } else {
            SynchronizationTraceConfiguration config = (SynchronizationTraceConfiguration)obj;
            // Equality relies on ThreadFilter.equals. hashCode below relies on
            // ThreadFilter.hashCode agreeing with it.
            return config.threadFilter.equals(threadFilter) &&
                   config.withWaitNotify == withWaitNotify;
        }
    }

    /**
     * Return the hash code of this object. All fields are considered.
     * 
     * @return a code implementing the equals method.
     */
    @Override
    public int hashCode() {
        // XOR with 1 or 0 changes only the lowest bit. Two configurations with the same filter get
        // different hashes exactly when the wait/notify flag differs.
        return threadFilter.hashCode() ^ (withWaitNotify ? 1 : 0);
    }
    
}
