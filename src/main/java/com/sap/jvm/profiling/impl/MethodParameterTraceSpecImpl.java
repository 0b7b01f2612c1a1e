/*
 * Builds the commands that start and stop method parameter tracing from a spec, converting the
 * spec's parameter list to the core form through the inherited convertParameters.
 */
package com.sap.jvm.profiling.impl;

import com.sap.jvm.profiling.api.MethodParameterTraceSpec;
import com.sap.jvm.profiling.core.command.Command;

public class MethodParameterTraceSpecImpl extends ProfilingTraceSpecImpl
{

	/* ================ Members ================ */

	private MethodParameterTraceSpec spec;

	/* ================ Constructors ================ */

	public MethodParameterTraceSpecImpl(MethodParameterTraceSpec spec)
	{
		super();
		this.spec = spec;
	}

	/* ================ Methods ================ */

	/**
	 * {@inheritDoc}
	 */
	@Override
	Command getEnableCommand()
	{
		// A null or empty parameter list reaches the factory as null, since convertParameters
		// returns null in both cases.
		return methodCmdFactory.createEnableMethodParameterTraceCommand(convertParameters(spec.getMethodParameters()), true, true, true,
				false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	Command getDisableCommand()
	{
		return methodCmdFactory.createDisableMethodParameterTraceCommand();
	}

}
