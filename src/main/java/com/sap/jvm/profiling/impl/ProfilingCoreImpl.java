/*
 * Serves as the factory that pairs each public trace or operation spec type with its
 * implementation object, and that creates profiling runs. Each method only constructs and returns,
 * and no state is kept between calls. Trace implementations keep the spec they wrap and read it
 * when a run asks for enable or disable commands, so spec settings are taken at that moment, not
 * at creation.
 */
package com.sap.jvm.profiling.impl;

import com.sap.jvm.profiling.api.AllocationTraceSpec;
import com.sap.jvm.profiling.api.DumpClassStatisticOperationSpec;
import com.sap.jvm.profiling.api.DumpHeapOperationSpec;
import com.sap.jvm.profiling.api.GcTraceSpec;
import com.sap.jvm.profiling.api.IOTraceSpec;
import com.sap.jvm.profiling.api.MethodCoverageTraceSpec;
import com.sap.jvm.profiling.api.MethodParameterTraceSpec;
import com.sap.jvm.profiling.api.NetworkTraceSpec;
import com.sap.jvm.profiling.api.PerformanceHotspotTraceSpec;
import com.sap.jvm.profiling.api.ProfilingCoreInterface;
import com.sap.jvm.profiling.api.ProfilingOperationSpecImplInterface;
import com.sap.jvm.profiling.api.ProfilingRun;
import com.sap.jvm.profiling.api.ProfilingTraceSpecImplInterface;
import com.sap.jvm.profiling.api.SynchronizationTraceSpec;
import com.sap.jvm.profiling.api.ThreadDumpTraceSpec;

public class ProfilingCoreImpl implements ProfilingCoreInterface
{

	/* ================ Constructors ================ */

	public ProfilingCoreImpl()
	{

	}

	/* ================ ProfilingCoreInterface ================ */

	/**
	 * {@inheritDoc}
	 */
	public ProfilingRun newProfilingRun(String filename)
	{
		// The run opens nothing here; the file name is only handed to the profiling start when
		// start is called, and a null name trips the constructor's assertion only when assertions
		// are enabled.
		return new ProfilingRunImpl(filename);
	}

	/**
	 * {@inheritDoc}
	 */
	public ProfilingTraceSpecImplInterface createAllocationTraceSpecImpl(AllocationTraceSpec spec)
	{
		return new AllocationTraceSpecImpl(spec);
	}

	/**
	 * {@inheritDoc}
	 */
	public ProfilingTraceSpecImplInterface createGcTraceSpecImpl(GcTraceSpec spec)
	{
		return new GcTraceSpecImpl(spec);
	}

	/**
	 * {@inheritDoc}
	 */
	public ProfilingTraceSpecImplInterface createIOTraceSpecImpl(IOTraceSpec spec)
	{
		return new IOTraceSpecImpl(spec);
	}

	/**
	 * {@inheritDoc}
	 */
	public ProfilingTraceSpecImplInterface createMethodCoverageTraceSpecImpl(MethodCoverageTraceSpec spec)
	{
		// Coverage uses only the spec's method filter; annotation filters set on the returned
		// object play no part in its commands.
		return new MethodCoverageTraceSpecImpl(spec);
	}

	/**
	 * {@inheritDoc}
	 */
	public ProfilingTraceSpecImplInterface createMethodParameterTraceSpecImpl(MethodParameterTraceSpec spec)
	{
		return new MethodParameterTraceSpecImpl(spec);
	}

	/**
	 * {@inheritDoc}
	 */
	public ProfilingTraceSpecImplInterface createNetworkTraceSpecImpl(NetworkTraceSpec spec)
	{
		// Thread filtering for this trace comes from annotation filters set on the returned
		// object, not from the spec.
		return new NetworkTraceSpecImpl(spec);
	}

	/**
	 * {@inheritDoc}
	 */
	public ProfilingTraceSpecImplInterface createPerformanceHotspotTraceSpecImpl(PerformanceHotspotTraceSpec spec)
	{
		// The returned object decides between plain sampling and sampling with parameter tracing
		// each time its commands are built.
		return new PerformanceHotspotTraceSpecImpl(spec);
	}

	/**
	 * {@inheritDoc}
	 */
	public ProfilingTraceSpecImplInterface createSynchronizationTraceSpecImpl(SynchronizationTraceSpec spec)
	{
		return new SynchronizationTraceSpecImpl(spec);
	}

	/**
	 * {@inheritDoc}
	 */
	public ProfilingTraceSpecImplInterface createThreadDumpTraceSpecImpl(ThreadDumpTraceSpec spec)
	{
		return new ThreadDumpTraceSpecImpl(spec);
	}

	/**
	 * {@inheritDoc}
	 */
	public ProfilingOperationSpecImplInterface createDumpClassStatisticOperationSpecImpl(DumpClassStatisticOperationSpec spec)
	{
		return new DumpClassStatisticOperationSpecImpl(spec);
	}

	/**
	 * {@inheritDoc}
	 */
	public ProfilingOperationSpecImplInterface createDumpHeapOperationSpecImpl(DumpHeapOperationSpec spec)
	{
		return new DumpHeapOperationSpecImpl(spec);
	}

}
