/*
 * Exposes three snapshot-level GC figures as longs: GC count, total duration and maximum duration.
 */
package com.sap.jvm.profiling.presentation.impl.typed.gc;

public interface GcProvider {
	public long getSnapshotGCs();
	public long getSnapshotGcDurations();
	public long getSnapshotGcMaxDuration();
}
