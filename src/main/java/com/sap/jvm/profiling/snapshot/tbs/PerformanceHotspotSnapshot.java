/*
 * Adds to Snapshot and MethodParameterSnapshotBase getters for sample, invocation and time counts,
 * the sampling configuration, and whether parameter settings exist.
 */
package com.sap.jvm.profiling.snapshot.tbs;

import com.sap.jvm.profiling.method.command.TimeBasedSamplingConfiguration;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.mpt.MethodParameterSnapshotBase;

public interface PerformanceHotspotSnapshot extends Snapshot, MethodParameterSnapshotBase {

	long getNrOfSamples();
	
	long getSampleTime();
	
	long getRunningTime();
	
	long getCpuTime();
	
	long getSleepingTime();
	
	TimeBasedSamplingConfiguration getConfig();

	long getNrOfInvocations();

	boolean hasParameterSettings();
	
}
