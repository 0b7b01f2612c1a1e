package com.sap.jvm.debugging.breakpoints;

/**
 * Settings shared by every breakpoint kind: enabling, thread and location filters, hit count,
 * condition and suspension.
 */
public interface Breakpoint {

    boolean isEnabled();

    void setEnabled(boolean enabled);

    /**
     * Specifies which threads will ignore this breakpoint if it is encountered by them.
     * 
     * @param ignoredThreads the internal thread ids of the threads that will ignore this breakpoint
     */
    void setIgnoredThreads(long[] ignoredThreads);
    
    long[] getIgnoredThreads();
    
    /**
     * Specifies the locations at which this breakpoint will be ignored.
     * 
     * @param ignoredLocations the ignored locations
     */
    void setIgnoredLocations(BreakpointLocation[] ignoredLocations);
    
    BreakpointLocation[] getIgnoredLocations();
    
    /**
     * Specifies the locations at which this breakpoint will be active.
     * 
     * @param includedLocations the included locations
     */
    void setIncludedLocations(BreakpointLocation[] includedLocations);
    
    BreakpointLocation[] getIncludedLocations();
    
    /**
     * The value given here stays readable through getLastSpecifiedHitCount, separately from
     * getHitCount.
     */
    void setHitCount(int hitCount);
    
    int getHitCount();
    
    /**
     * Returns the last hitCount-value that was specified for this Breakpoint.
     */
    int getLastSpecifiedHitCount();
    
    /**
     * Sets the given condition for this breakpoint. The breakpoint stops the thread if the condition is true.
     * If you want to remove the condition, you need to call removeCondition.
     * @param condition the java boolean expression to use in the breakpoint.
     * @see #removeCondition()
     */
    void setBooleanCondition(String condition);
    
    /**
     * Sets the given condition for this breakpoint. The breakpoint triggers when the value of the condition changes.
     * @param condition the java value expression to use in the breakpoint.
     * @see #removeCondition()
     */
    void setValueChangeCondition(String condition);

    /**
     * Each condition kind has its own getter; removeCondition clears a condition.
     */
    String getBooleanCondition();
    
    String getValueChangeCondition();

    void removeCondition();
    
    /**
     * Listeners receive the breakpoint and a message when a condition cannot be evaluated.
     */
    void addConditionFailureListener(ConditionFailureListener conditionFailureListener);
    
    void removeConditionFailureListener(ConditionFailureListener conditionFailureListener);
    
    boolean suspendsThread();
    
    /**
     * @param suspendThread <code>true</code>, if this breakpoint should suspend the thread
     * when it gets reached. Otherwise this breakpoint will not suspend the thread.
     */
    void setSuspendsThread(boolean suspendThread);
    
    /**
     * Nested callback used by add/removeConditionFailureListener.
     */
    interface ConditionFailureListener {
        void conditionFailed(Breakpoint failedBp, String msg);
    }

}
