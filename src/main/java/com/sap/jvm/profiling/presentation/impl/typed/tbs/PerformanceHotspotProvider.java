package com.sap.jvm.profiling.presentation.impl.typed.tbs;

/**
 * This interface must be implemented by each provider that needs access to the
 * running time/CPU time or sleeping time.
 * 
 * 
 */
public interface PerformanceHotspotProvider {
	/**
	 * @return Returns the snapshot running time.
	 */
	long getSnapshotRunningTime();

	/**
	 * @return Returns the snapshot CPU time.
	 */
	long getSnapshotCpuTime();

	/**
	 * @return Returns the snapshot sleeping time.
	 */
	long getSnapshotSleepingTime();

	/**
	 * @return Returns the total time.
	 */
	long getTotalTime();
}
