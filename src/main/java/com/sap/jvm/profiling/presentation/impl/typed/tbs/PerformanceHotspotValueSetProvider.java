/*
 * Base for the hotspot value set providers, with the same snapshot lookup and total time as the
 * table base class, so value set entries can be measured against one snapshot-wide total.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.TypedValueSetProvider;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.tbs.PerformanceHotspotSnapshot;

/**
 * Common super type for all numeric/percentage based valueset providers
 */
public abstract class PerformanceHotspotValueSetProvider<T, R> extends TypedValueSetProvider<T, R> implements PerformanceHotspotProvider {
	private final PerformanceHotspotSnapshot snapshot;
	private final long totalTime;

	protected PerformanceHotspotValueSetProvider(TypedColumnSpec spec, String viewName, String viewIcon, ResourceName sourceResourceName) {
		super(spec, viewName, viewIcon, sourceResourceName);
		// The cast requires the source resource to name a performance hotspot snapshot; any other
		// snapshot type throws ClassCastException here.
		snapshot = (PerformanceHotspotSnapshot) SnapshotResourceManagerFactory.get(sourceResourceName.getSession()).getExplicitSnapshot(sourceResourceName);
		// Computed once as sleeping time plus the larger of running and CPU time, for example 5 +
		// max(20, 30) = 35.
		totalTime = snapshot.getSleepingTime() + Math.max(snapshot.getRunningTime(), snapshot.getCpuTime());
	}
	
	@Override
	public PerformanceHotspotSnapshot getSnapshot() {
		return snapshot;
	}
	
	public long getSnapshotCpuTime() {
		return snapshot.getCpuTime();
	}

	public long getSnapshotRunningTime() {
		return snapshot.getRunningTime();
	}
	
	public long getSnapshotSleepingTime() {
		return snapshot.getSleepingTime();
	}

	public long getTotalTime() {
		return totalTime;
	}
}
