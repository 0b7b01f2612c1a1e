/*
 * Base for the hotspot table providers. At construction it looks up the performance hotspot
 * snapshot named by the source resource and derives its total time once. Subclasses read the total
 * time and the snapshot's CPU, running and sleeping times through getters.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.presentation.impl.typed.StatisticBasedTableProvider;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.tbs.PerformanceHotspotSnapshot;
import com.sap.jvm.profiling.snapshot.util.Statistic;

/**
 * Common super type for all table providers
 * 
 * @param <T> the type of the statistic
 */
public abstract class PerformanceHotspotTableProvider<T extends Statistic> extends StatisticBasedTableProvider<T> implements PerformanceHotspotProvider {
	private final PerformanceHotspotSnapshot snapshot;
	private final long totalTime;

	protected PerformanceHotspotTableProvider(ResourceName sourceResourceName, String tableName, String tableIcon, TypedColumnSpec spec) {
		super(sourceResourceName, tableName, tableIcon, spec);
		// The cast requires the source resource to name a performance hotspot snapshot; any other
		// snapshot type throws ClassCastException here.
		snapshot = (PerformanceHotspotSnapshot) SnapshotResourceManagerFactory.get(sourceResourceName.getSession()).getExplicitSnapshot(sourceResourceName);
		// Total time is sleeping time plus the larger of running and CPU time; for example,
		// sleeping 5, running 20 and CPU 30 gives 35.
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
