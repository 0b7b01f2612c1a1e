/*
 * Mutable settings for an allocation trace: line numbers (on by default), adaptive mode, ids and
 * JRuby support (off by default), requested method parameters and a class filter.
 */
package com.sap.jvm.profiling.controller.trace;

import com.sap.jvm.profiling.method.command.RequestedMethodParameter;

import java.util.List;

public final class AllocationTraceSpec extends ProfilingTraceSpec {

    private boolean includeLineNrs =  true;
    private boolean isAdaptive = false;
    private boolean includeIds = false;
    private boolean supportsJRuby = false;
    /**
     * Stays null until setRequestedMethodParameters is called; the setter stores the list
     * reference it is given.
     */
    private List<RequestedMethodParameter> parameters;
    private String classFilter = "";

    public void setIsAdaptive(boolean isAdaptive) {
        this.isAdaptive = isAdaptive;
    }
    public boolean isAdaptive() {
        return isAdaptive;
    }

    public void setIncludeLineNrs(boolean includeLineNrs) {
        this.includeLineNrs = includeLineNrs;
    }
    public boolean isIncludingLineNrs() {
        return includeLineNrs;
    }
    
    public void setRequestedMethodParameters(List<RequestedMethodParameter> parameters) {
        this.parameters = parameters;
    }
    
    public List<RequestedMethodParameter> getRequestedMethodParameters() {
        return parameters;
    }
    
    public String getClassFilter() {
        return classFilter;
    }
    
    public void setClassFilter(String classFilter) {
        // Null is stored as the empty string, so getClassFilter never returns null, which also
        // matches the field's initial value.
        this.classFilter = classFilter == null ? "" : classFilter; 
    }
    
    public boolean isIncludingIds() {
        return includeIds;
    }
    
    public void setIncludeIds(boolean includeIds) {
    	this.includeIds = includeIds;
    }

	public boolean supportsJRuby() {
		return supportsJRuby;
	}

	public void setSupportsJRuby(boolean supportsJRuby) {
		this.supportsJRuby = supportsJRuby;
	}

}
