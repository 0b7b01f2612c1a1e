/*
 * Describes a breakpoint on the presentation side: its name and type, the settings that are copied
 * to a backend Breakpoint, and how to create that breakpoint, serialize it and print it.
 */
package com.sap.jvm.debugging.presentation;

import com.sap.jvm.debugging.Debugger;
import com.sap.jvm.debugging.breakpoints.Breakpoint;
import com.sap.jvm.debugging.breakpoints.BreakpointLocation;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public interface BreakpointSpecification {
    public String getName();
    public BreakpointType getType();
    
    public boolean isEnabled();
    /**
     * The setters return a BreakpointSpecification, so calls can be chained.
     */
    public BreakpointSpecification setEnabled(boolean enabled);
    
    public boolean isSuspendThread();
    public BreakpointSpecification setSuspendThread(boolean suspendThread);
    
    public int getHitCount();
    public BreakpointSpecification setHitCount(int hitCount);
    
    public boolean hasCondition();
    public boolean isBooleanCondition();
    public boolean isValueChangeCondition();
    public String getCondition();
    public BreakpointSpecification setCondition(String condition, boolean booleanCondition);
    
    public long getThreadToBeIgnored();
    public BreakpointSpecification setThreadToBeIgnored(long thread);
    public long[] getIgnoredThreads();
    public BreakpointSpecification setIgnoredThreads(long[] threads);
    
    public BreakpointLocation[] getIgnoredLocations();
    public BreakpointSpecification setIgnoredLocations(BreakpointLocation[] locations);
    
    public BreakpointLocation[] getIncludedLocations();
    public BreakpointSpecification setIncludedLocations(BreakpointLocation[] locations);
    
    /**
     * BreakpointListModel calls this for every specification that has no reusable backend
     * breakpoint.
     */
    public Breakpoint createBreakpoint(Debugger debugger);
    
    public void write(DataOutputStream out) throws IOException;
    public void print(PrintStream stream);
    /**
     * BreakpointListModel reuses a backend breakpoint only while this returns true for the new and
     * old specification; otherwise it disables the old breakpoint and creates a new one. On reuse,
     * hit count, condition, thread and location filters, suspend and enabled are patched in place.
     */
    public boolean equalNonDefaultAttributes(BreakpointSpecification other);
}
