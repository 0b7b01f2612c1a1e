package com.sap.jvm.profiling.presentation.impl.typed.gc;

import com.sap.jvm.profiling.presentation.impl.typed.StatisticBasedTableProvider;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;
import com.sap.jvm.profiling.snapshot.util.Statistic;

/** Base class for table providers based on an underlying global GC statistic */
public abstract class GcTableProvider<T extends Statistic>
	extends StatisticBasedTableProvider<T> implements GcProvider {
	//
	// BEGIN gc attributes not distributed over entries
	//

	/** Description for metadata */
	@Override
	public Snapshot getSnapshot() { return snapshot; }
	/** Description for metadata */
	@Override
	public long getSnapshotGCs() { return snapshot.getNrOfGcsTotal(); }
	/** Description for metadata */
	@Override
	public long getSnapshotGcDurations() { return snapshot.getDurationTotal(); }
	/** Description for metadata */
	@Override
	public long getSnapshotGcMaxDuration() { return snapshot.getMaxDurationTotal(); }

	//
	// END gc attributes not distributed over entries
	//
	private final GcSnapshot snapshot;


	/**
	 * Subclasses must pass a resource name whose session holds an explicit GC snapshot for that
	 * name.
	 */
	protected GcTableProvider(ResourceName resName, String title, String iconId, TypedColumnSpec columnDesc) {
		super(resName, title, iconId, columnDesc);

		// Looked up once here. The cast throws ClassCastException if the explicit snapshot is not
		// a GcSnapshot, and all the getters above read only this field.
		this.snapshot = (GcSnapshot) SnapshotResourceManagerFactory.get(resName.getSession()).getExplicitSnapshot(resName);
	}
}
