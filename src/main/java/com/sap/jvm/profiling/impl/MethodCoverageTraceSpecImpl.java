/*
 * Builds the method coverage enable and disable commands that a profiling run sends, using the
 * method command factory inherited from ProfilingTraceSpecImpl.
 */
package com.sap.jvm.profiling.impl;

import com.sap.jvm.profiling.api.MethodCoverageTraceSpec;
import com.sap.jvm.profiling.core.command.Command;

public class MethodCoverageTraceSpecImpl extends ProfilingTraceSpecImpl
{

	/* ================ Members ================ */

	private MethodCoverageTraceSpec spec;

	/* ================ Constructors ================ */

	public MethodCoverageTraceSpecImpl(MethodCoverageTraceSpec spec)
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
		// Reads the method filter from the spec at call time, so changes to the spec made before
		// the run enables the trace take effect.
		return methodCmdFactory.createEnableMethodCoverageCommand(spec.getMethodFilter());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	Command getDisableCommand()
	{
		return methodCmdFactory.createDisableMethodCoverageCommand();
	}

}
