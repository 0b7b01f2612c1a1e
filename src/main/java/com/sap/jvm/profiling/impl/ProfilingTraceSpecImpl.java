package com.sap.jvm.profiling.impl;

import com.sap.jvm.monitor.vm.ThreadAnnotationKey;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.api.IncludeType;
import com.sap.jvm.profiling.api.MethodParameterSpec;
import com.sap.jvm.profiling.api.ProfilingTraceSpecImplInterface;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.io.command.IOCommandFactory;
import com.sap.jvm.profiling.memory.command.MemoryCommandFactory;
import com.sap.jvm.profiling.method.command.MethodCommandFactory;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;
import com.sap.jvm.profiling.method.response.MethodParameterIncludeType;
import com.sap.jvm.profiling.net.command.NetworkCommandFactory;
import com.sap.jvm.profiling.sync.command.SynchronizationCommandFactory;
import com.sap.jvm.profiling.thread.command.ThreadCommandFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of trace specs. It pairs an enable and a disable command and keeps per-instance annotation
 * filters, while the command factories are static and shared by all subclasses.
 */
public abstract class ProfilingTraceSpecImpl implements ProfilingTraceSpecImplInterface
{

	/* ================ Members ================ */

	/** Memory Profiler command factory */
	protected static final MemoryCommandFactory memCmdFactory = ProfilingFactory.createMemoryCommandFactory();
	/** Method Profiler command factory */
	protected static final MethodCommandFactory methodCmdFactory = ProfilingFactory.createMethodCommandFactory();
	/** Synchronization Profiler command factory */
	protected static final SynchronizationCommandFactory syncCmdFactory = ProfilingFactory.createSynchronizationCommandFactory();
	/** IO Profiler command factory */
	protected static final IOCommandFactory ioCmdFactory = ProfilingFactory.createIOCommandFactory();
	/** Network profiler command factory */
	protected static final NetworkCommandFactory netCmdFactory = ProfilingFactory.createNetworkCommandFactory();
	/** Thread Profiler command factory */
	protected static final ThreadCommandFactory threadCmdFactory = ProfilingFactory.createThreadCommandFactory();
	/** Holds the annotation filters */
	protected final Map<ThreadAnnotationKey, String> annotationFilters = new HashMap<ThreadAnnotationKey, String>();

	/* ================ Methods ================ */

	/**
	 * {@inheritDoc}
	 */
	public String getAnnotationFilter(ThreadAnnotationKey key)
	{
		if (key == null)
		{
			throw new IllegalArgumentException("The parameter \"key\" is null.");
		}
		// Returns null when no filter is set for the key, including after the filter was set to
		// null, "*" or "**".
		return annotationFilters.get(key);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setAnnotationFilter(ThreadAnnotationKey key, String value)
	{
		if (key == null)
		{
			throw new IllegalArgumentException("The parameter \"key\" is null.");
		}

		// Remove entry in annotation filter map
		annotationFilters.remove(key);

		// Entry to be removed?
		if (value == null || value.equals("*") || value.equals("**"))
		{
			// Null, "*" and "**" all match any value, so they are kept as no entry, and the
			// earlier removal clears any previous filter.
			return;
		}

		// Set new value
		annotationFilters.put(key, value);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean hasAnnotationFilters()
	{
		return annotationFilters != null && !annotationFilters.isEmpty();
	}

	/* ================ Constructor ================ */

	ProfilingTraceSpecImpl()
	{

	}

	/* ================ Package Private Methods ================ */

	/**
	 * Returns a thread filter based on the current annotation filter.
	 */
	ThreadFilter createThreadFilter()
	{
		// Is any annotation filter set?
		if (annotationFilters == null || annotationFilters.isEmpty())
		{
			// Null means no thread filter, and callers pass it on to the factories unchanged.
			return null;
		}

		// Create thread filter
		ThreadFilter retValue = new ThreadFilter();
		// HashMap iteration order is unspecified, so filters reach the ThreadFilter in no fixed
		// order.
		for (Map.Entry<ThreadAnnotationKey, String> entry : annotationFilters.entrySet())
		{
			retValue.filterAnnotation(entry.getKey().getKey(), entry.getValue());
		}

		return retValue;
	}

	/**
	 * Convert the method parameter between the interface class and the core class.
	 * 
	 * @param params
	 *            the parameters from the interface
	 * @return the requested parameters for the core
	 */
	static List<RequestedMethodParameter> convertParameters(List<MethodParameterSpec> params)
	{
		if (params == null || params.isEmpty())
		{
			// Returns null rather than an empty list when there are no parameters, and the
			// factories receive that null.
			return null;
		}

		// The result keeps the order of the input list.
		List<RequestedMethodParameter> retValue = new ArrayList<RequestedMethodParameter>(params.size());
		for (MethodParameterSpec param : params)
		{
			retValue.add(convertParameter(param));
		}

		return retValue;
	}

	/**
	 * Convert the method parameter between the interface class and the core class.
	 * 
	 * @param param
	 *            the parameters from the interface
	 * @return the requested parameter for the core
	 */
	private static RequestedMethodParameter convertParameter(MethodParameterSpec param)
	{
		// A null element in the list throws NullPointerException here.
		return new RequestedMethodParameter(param.getName(), param.getDescription(), param.getMethod(), param.getIndex(),
				convertIncludeType(param.getIncludeType()), param.getModifiers());
	}

	/**
	 * Transform the Include Type
	 * 
	 * @param type
	 *            the public interface type
	 * @return the core include type
	 */
	private static MethodParameterIncludeType convertIncludeType(IncludeType type)
	{
		// Switching on a null include type throws NullPointerException.
		switch (type)
		{
		case INCLUDE_OVERWRITTEN:
			return MethodParameterIncludeType.INCLUDE_OVERWRITTEN;

		case NOT_OVERWRITTEN:
			return MethodParameterIncludeType.NOT_OVERWRITTEN;

		case ONLY_DECLARED_CLASS:
			return MethodParameterIncludeType.ONLY_DECLARED_CLASS;

		// This branch is reached only by an IncludeType constant with no mapping. With assertions
		// disabled, the parameter then gets a null include type.
		default:
			// Conversion error
			assert (false);
			return null;
		}
	}

	/**
	 * Returns the enable command in order to start the respective trace.
	 */
	abstract Command getEnableCommand();

	/**
	 * Returns the disable command in order to stop the respective trace.
	 */
	abstract Command getDisableCommand();

}
