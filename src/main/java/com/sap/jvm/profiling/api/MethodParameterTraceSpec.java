package com.sap.jvm.profiling.api;

import java.util.List;

/**
 * A software profiling trace containing information about the parameters of
 * all calls to a list of configured methods.
 * 
 */
public final class MethodParameterTraceSpec extends ProfilingTraceSpec {
	private List<MethodParameterSpec> parameters;

	/**
	 * Creates a new specification of the method parameter trace.
	 * @param methodsNparams the methods with their parameters that should be traced
	 */
	public MethodParameterTraceSpec(List<MethodParameterSpec> methodsNparams){
		// Assigned first so the list is already in place when this spec is handed to the core.
		// null and empty lists are accepted.
		parameters = methodsNparams;
		theImpl = theProfilingCore.createMethodParameterTraceSpecImpl(this);
	}
	
	/**
	 * Returns the list containing the methods with their parameters
	 * @return the list containing the methods with their parameters
	 */
	public List<MethodParameterSpec> getMethodParameters(){
		return parameters;
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.api.ProfilingTraceSpec#getNeededCapabilities()
	 */
	@Override
	public ProfilingCapabilities[] getNeededCapabilities(){
		ProfilingCapabilities[] caps = new ProfilingCapabilities[1];
		
		// The list's contents never change the capability. Only annotation filters do, and their
		// variant is reported as unsupported.
		if (hasAnnotationFilters()) {
			caps[0] = ProfilingCapabilities.MethodParameterTraceWithThreadAnnotationFilter;
		} else {
			caps[0] = ProfilingCapabilities.MethodParameterTrace;
		}

		return caps;
	}
}
