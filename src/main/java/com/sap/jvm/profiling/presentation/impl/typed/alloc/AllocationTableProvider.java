package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.presentation.impl.typed.StatisticBasedTableProvider;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.alloc.AllocationSnapshot;
import com.sap.jvm.profiling.snapshot.util.Statistic;

/**
 * Functionality common to table providers that deal with allocation traffic.
 * 
 * @param <T>
 *            the statistic type on which the provider is based on
 */
public abstract class AllocationTableProvider<T extends Statistic> extends StatisticBasedTableProvider<T>
		implements AllocationProvider {

	/** The total snapshot's size in bytes */
	private final long snapshotBytes;

	/** The total snapshot's size in objects */
	private final long snapshotObjects;

	/** the table's number of columns */
	protected final int nrOfColumns;

	/** the underlying snapshot */
	private final AllocationSnapshot snapshot;

	/**
	 * Constructor.
	 * 
	 * @param name
	 *            the resource's name
	 * @param title
	 *            the title for the view that displays the table
	 * @param iconKey
	 *            the icon for the the view that displays the table
	 * @param columnSpec
	 *            the column specification of the underlying statistic
	 */
	protected AllocationTableProvider(ResourceName name, String title, String iconKey, TypedColumnSpec columnSpec) {
		super(name, title, iconKey, columnSpec);

		// The snapshot is looked up once, here. The cast requires the name to refer to an
		// AllocationSnapshot, otherwise construction throws ClassCastException.
		snapshot = (AllocationSnapshot) SnapshotResourceManagerFactory.get(name.getSession())
				.getExplicitSnapshot(name);

		// Totals are cached at construction, so the getters never query the snapshot again.
		snapshotBytes = snapshot.getBytes();
		snapshotObjects = snapshot.getObjects();
		// Fixed by the spec given here. Subclasses use it to find the last column, at nrOfColumns
		// - 1.
		nrOfColumns = columnSpec.getNrOfColumns();
	}

	@Override
	public Snapshot getSnapshot() {
		return snapshot;
	}

	@Override
	public long getSnapshotBytes() {
		return snapshotBytes;
	}

	@Override
	public long getSnapshotObjects() {
		return snapshotObjects;
	}
}
