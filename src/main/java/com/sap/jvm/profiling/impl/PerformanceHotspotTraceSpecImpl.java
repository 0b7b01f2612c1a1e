/*
 * Picks between plain time-based sampling and sampling with method parameter tracing, based on
 * whether the spec lists any method parameters. The run sends the enable command and asks for the
 * disable command right after a successful send, so both methods must apply the same null-or-empty
 * test to keep the pair matched.
 */
package com.sap.jvm.profiling.impl;

import com.sap.jvm.profiling.api.MethodParameterSpec;
import com.sap.jvm.profiling.api.PerformanceHotspotTraceSpec;
import com.sap.jvm.profiling.core.command.Command;

import java.util.List;

public class PerformanceHotspotTraceSpecImpl extends ProfilingTraceSpecImpl
{

	/* ================ Members ================ */

	private PerformanceHotspotTraceSpec spec;

	/* ================ Constructors ================ */

	public PerformanceHotspotTraceSpecImpl(PerformanceHotspotTraceSpec spec)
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
		List<MethodParameterSpec> parameters = spec.getMethodParameters();

		// Check if parameters are specified
		if (parameters == null || parameters.isEmpty())
		{
			// The include-sleeping flag is passed negated, so including sleeping times sends
			// false.
			return methodCmdFactory.createEnableTimeBasedSamplingCommand(-1, !spec.getIncludeSleepingTimes(), createThreadFilter(),
					spec.isSmoothSampling());
		}
		else
		{
			// Null or empty lists never reach this branch, so convertParameters yields a non-null
			// list here.
			return methodCmdFactory.createEnableTimeBasedSamplingMptCommand(-1, !spec.getIncludeSleepingTimes(), createThreadFilter(),
					spec.isSmoothSampling(), convertParameters(parameters), true, true, true, false);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	Command getDisableCommand()
	{
		List<MethodParameterSpec> parameters = spec.getMethodParameters();

		// Check if parameters are specified
		if (parameters == null || parameters.isEmpty())
		{
			return methodCmdFactory.createDisableTimeBasedSamplingCommand();
		}
		else
		{
			return methodCmdFactory.createDisableTimeBasedSamplingMptCommand();
		}
	}

}
