/*
 * Configures a method parameter trace whose parameter list is fixed at construction. It always
 * reports exactly one capability, picked by whether annotation filters are set. It enables by
 * passing the converted list to the method command factory.
 */
package com.sap.jvm.profiling.api;

import com.sap.jvm.profiling.core.command.Command;

import java.util.List;

/**
 * Configuration object for method parameter trace profiling operations.
 */
public final class MethodParameterTraceSpec extends ProfilingTraceSpec {

    /**
     * There is no setter and no null or empty check, so whatever list the constructor receives is
     * what getEnableCommand converts.
     */
    private List<MethodParameterSpec> parameters;
	
	/**
	 * @param parameters the list of parameters to trace
	 */
	public MethodParameterTraceSpec(List<MethodParameterSpec> parameters) {
		this.parameters = parameters;
	}

	/**
	 * @return the list of parameters to trace
	 */
	public List<MethodParameterSpec> getMethodParameters() {
		return parameters;
	}
	
	@Override
    public ProfilingCapabilities[] getNeededCapabilities() {
        final ProfilingCapabilities[] caps = new ProfilingCapabilities[1];
        // A non-null, non-empty filter list swaps in the filtered variant rather than adding it;
        // the array never holds both capabilities.
        if (annotationFilters != null && !annotationFilters.isEmpty()) {
            caps[0] = ProfilingCapabilities.MethodParameterTraceWithThreadAnnotationFilter;
        } else {
            caps[0] = ProfilingCapabilities.MethodParameterTrace;
        }
        return caps;
	}
	
    @Override
    Command getEnableCommand() {
        return methodCmdFactory.createEnableMethodParameterTraceCommand(convertParameters(parameters), true, true, true);
    }

    @Override
    Command getDisableCommand() {        
        return methodCmdFactory.createDisableMethodParameterTraceCommand();
    }
}
