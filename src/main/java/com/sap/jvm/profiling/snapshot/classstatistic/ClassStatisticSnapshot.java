/*
 * Marker type for class statistic snapshots; adds no members to Snapshot.
 */
package com.sap.jvm.profiling.snapshot.classstatistic;

import com.sap.jvm.profiling.snapshot.Snapshot;

public interface ClassStatisticSnapshot extends Snapshot {
}
