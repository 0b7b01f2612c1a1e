/*
 * Configures an allocation trace that may be adaptive, may carry method parameters, or both. The
 * capability list and the enable command branch on the same two inputs: the adaptive flag, and
 * whether the parameter list is non-null and non-empty, so a null list and an empty list behave
 * alike. The disable command looks only at the parameter list at the time it is called. Changing
 * the list between enabling and disabling therefore makes the two calls pick different trace
 * kinds.
 */
package com.sap.jvm.profiling.api;

import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.memory.command.AllocationTraceConfiguration;
import com.sap.jvm.profiling.memory.command.AllocationTraceType;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration object for allocation trace profiling operations.
 */
public final class AllocationTraceSpec extends ProfilingTraceSpec {

    public static final boolean DEFAULT_ADAPTIVE = false;

    private boolean adaptive = DEFAULT_ADAPTIVE;
	
    private List<MethodParameterSpec> parameters = null;
	
	/**
	 * @return the adaptive
	 */
	public boolean getAdaptive() {
		return adaptive;
	}

	/**
	 * @param adaptive the adaptive to set
	 */
	public void setAdaptive(boolean adaptive) {
		this.adaptive = adaptive;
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
	    if (adaptive) {
	        capList.add(ProfilingCapabilities.AdaptiveAllocationTrace);
	    }
	    if (this.parameters != null && !this.parameters.isEmpty()) {
	        capList.add(ProfilingCapabilities.AllocationTraceWithMethodParameters);
	        // The thread annotation filter capability is only requested together with method
	        // parameters; without parameters the filters add no capability here.
	        if (annotationFilters != null && !annotationFilters.isEmpty()) {
	            capList.add(ProfilingCapabilities.MethodParameterTraceWithThreadAnnotationFilter);
	        }
	    }
	    // Plain AllocationTrace is added only when neither of the other cases applies, so the
	    // result always holds at least one entry. For example, adaptive true with two parameters
	    // and filters set gives AdaptiveAllocationTrace, AllocationTraceWithMethodParameters and
	    // MethodParameterTraceWithThreadAnnotationFilter.
	    if (!adaptive && (this.parameters == null || this.parameters.isEmpty())) {
	        capList.add(ProfilingCapabilities.AllocationTrace);
	    }
	    final ProfilingCapabilities[] retValue = new ProfilingCapabilities[capList.size()]; 
	    return capList.toArray(retValue);
	}
	
    @Override
    Command getEnableCommand() {
        // Every branch below shares this configuration, which always uses NO_OBJECT_IDS and
        // carries the thread filter built from the inherited filter settings.
        final AllocationTraceConfiguration config = new AllocationTraceConfiguration(AllocationTraceType.NO_OBJECT_IDS);
        config.setAllocatedObjectThreadFilter(createThreadFilter());
        if (adaptive) {
            if (parameters != null && !parameters.isEmpty()) {
                return memCmdFactory.createEnableAdaptiveAllocationMptTraceCommand(config, convertParameters(parameters), true, true, true);
            } else {
                return memCmdFactory.createEnableAdaptiveAllocationTraceCommand(config);
            }
        } else {
            if (parameters != null && !parameters.isEmpty()) {
                return memCmdFactory.createEnableAllocationMptTraceCommand(config, convertParameters(parameters), true, true, true);
            } else {
                return memCmdFactory.createEnableAllocationTraceCommand(config);
            }
        }
    }

    @Override
    Command getDisableCommand() {        
        // The adaptive flag plays no part here: with parameters, adaptive and non-adaptive traces
        // are disabled by the same command.
        if (parameters != null && !parameters.isEmpty()) {
            return memCmdFactory.createDisableAllocationMptTraceCommand();
        } else {
            return memCmdFactory.createDisableAllocationTraceCommand();
        }
    }

}
