package com.sap.jvm.profiling.snapshot.allocationtrace;

import com.sap.jvm.profiling.memory.command.AllocationTraceConfiguration;
import com.sap.jvm.profiling.method.event.MethodParameterMethodToTraceEvent;
import com.sap.jvm.profiling.method.response.MethodParameterSpec;
import com.sap.jvm.profiling.snapshot.Snapshot;

import java.util.List;

/**
 * This interface is the base for the snapshots for the allocation tracing feature of 
 * the JVM profiling capability. 
 */
public interface AllocationSnapshot extends Snapshot {
	/**
	 * Returns the number of objects that were allocated during the snapshot execution time window. 
	 * @return the number of objects being allocated
	 */
	long getObjects();
	/**
	 * Returns the number of bytes that were allocated by objects during the snapshot execution time window.
	 * @return the number of bytes that were allocated by objects
	 */
	long getBytes();
	/**
	 * Returns the trace configuration that was used for the snapshot. 
	 * @return the trace configuration
	 */
	AllocationTraceConfiguration getTraceConfiguration();
	
	/**
	 * Returns the method parameter parameter settings that were used for the current snapshot
	 * <br>see {@link #getParameterSpecs()},
	 * <br>see {@link MethodParameterSpec}
	 * @return the methods to trace, never <code>null</code>
	 */
	List<MethodParameterMethodToTraceEvent> getMethodsToTrace();

	/**
	 * Returns the number of invocations the of all tracked method/parameter combinations
	 * @return the number of invocations
	 */
	long getNrOfInvocations();

	/**
	 * Returns the method parameter settings that were used for the current snapshot
	 * <br>see {@link #hasParameterSettings()}
	 * <br>see {@link MethodParameterMethodToTraceEvent}
	 * @return the parameter specs or <code>null</code> if no method parameter settings have been used for this snapshot
	 */
	List<MethodParameterSpec> getParameterSpecs();
	/**
	 * Method parameter tracing was used for this snapshot
	 * @return <code>true</code> if method parameter tracing was used for this snapshot
	 */
	boolean hasParameterSettings();
}
