/*
 * Configures time-based sampling for performance hotspots, optionally combined with method
 * parameter tracing. The capability list, the enable command and the disable command each switch
 * on whether the parameter list is non-null and non-empty at the time of the call. The
 * sleeping-times option only affects the enable command.
 */
package com.sap.jvm.profiling.api;

import com.sap.jvm.profiling.core.command.Command;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration object for performance hotspot trace profiling operations.
 */
public final class PerformanceHotspotTraceSpec extends ProfilingTraceSpec {

    public static final boolean DEFAULT_INCLUDE_SLEEPING_TIMES = false;
	
	/**
	 * Stored as an include flag but passed negated to the sampling commands, so the default false
	 * sends true.
	 */
	private boolean includeSleepingTimes = DEFAULT_INCLUDE_SLEEPING_TIMES;
	
	private List<MethodParameterSpec> parameters;

	/**
	 * @return the includeSleepingTimes
	 */
	public boolean getIncludeSleepingTimes() {
		return includeSleepingTimes;
	}

	/**
	 * @param includeSleepingTimes the includeSleepingTimes to set
	 */
	public void setIncludeSleepingTimes(boolean includeSleepingTimes) {
		this.includeSleepingTimes = includeSleepingTimes;
	}
	
    /**
     * @return the parameters
     */
    public List<MethodParameterSpec> getMethodParameters() {
        return parameters;
    }

    /**
     * @param parameters the parameters to set
     */
    public void setMethodParameters(List<MethodParameterSpec> parameters) {
        this.parameters = parameters;
    }

	@Override
    public ProfilingCapabilities[] getNeededCapabilities() {
	    final ArrayList<ProfilingCapabilities> capList = new ArrayList<ProfilingCapabilities>();
	    // For example, three parameters plus annotation filters give
	    // PerformanceHotspotTraceWithMethodParameters and
	    // MethodParameterTraceWithThreadAnnotationFilter. A null or empty list gives only
	    // PerformanceHotspotTrace, and filters are then ignored for capabilities.
	    if (this.parameters != null && !this.parameters.isEmpty()) {
	        capList.add(ProfilingCapabilities.PerformanceHotspotTraceWithMethodParameters);
	        if (annotationFilters != null && !annotationFilters.isEmpty()) {
	            capList.add(ProfilingCapabilities.MethodParameterTraceWithThreadAnnotationFilter);
	        }
	    } else {
	        capList.add(ProfilingCapabilities.PerformanceHotspotTrace);
	    }
	    final ProfilingCapabilities[] retValue = new ProfilingCapabilities[capList.size()]; 
	    return capList.toArray(retValue);
    }

    @Override
    Command getEnableCommand() {
        if (this.parameters != null && !this.parameters.isEmpty()) {
            // Both enable variants receive the same thread filter and negated sleeping flag; only
            // this variant also gets the converted parameters.
            return methodCmdFactory.createEnableTimeBasedSamplingMptCommand(-1, !includeSleepingTimes, createThreadFilter(), true, convertParameters(parameters), true, true, true);
        } else {
            return methodCmdFactory.createEnableTimeBasedSamplingCommand(-1, !includeSleepingTimes, createThreadFilter(), true);
        }
    }

    @Override
    Command getDisableCommand() {
        // Re-checks the list at call time, so it must still match the list that was present when
        // the trace was enabled.
        if (this.parameters != null && !this.parameters.isEmpty()) {
            return methodCmdFactory.createDisableTimeBasedSamplingMptCommand();
        } else {
            return methodCmdFactory.createDisableTimeBasedSamplingCommand();
        }
    }
}
