package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.TypedValueSetProvider;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.alloc.AllocationSnapshot;

/**
 * {@link com.sap.jvm.profiling.presentation.typed.TypedValueSetProvider} that
 * deals with allocation traffic.
 * 
 * @param <T>
 *            the underlying statistic's type
 * @param <R>
 *            the row type
 */
public abstract class AllocationValueSetProvider<T, R> extends TypedValueSetProvider<T, R>
		implements AllocationProvider {

	/** The total snapshot's size in bytes */
	private final long snapshotBytes;

	/** The total snapshot's size in objects */
	private final long snapshotObjects;

	/** the underlying snapshot */
	private final AllocationSnapshot snapshot;

	/**
	 * Constructor.
	 * 
	 * @param columnSpec
	 *            the column specification
	 * @param title
	 *            the view's title
	 * @param iconKey
	 *            the view's icon key
	 * @param name
	 *            The resource's name
	 */
	protected AllocationValueSetProvider(TypedColumnSpec columnSpec, String title, String iconKey, ResourceName name) {
		super(columnSpec, title, iconKey, name);

		// Looked up once. The name must refer to an AllocationSnapshot or the cast throws
		// ClassCastException.
		snapshot = (AllocationSnapshot) SnapshotResourceManagerFactory.get(name.getSession())
				.getExplicitSnapshot(name);

		// Totals are cached, so later getter calls do not query the snapshot.
		snapshotBytes = snapshot.getBytes();
		snapshotObjects = snapshot.getObjects();
	}

	@Override
	public long getSnapshotBytes() {
		return snapshotBytes;
	}

	@Override
	public long getSnapshotObjects() {
		return snapshotObjects;
	}

	@Override
	public Snapshot getSnapshot() {
		return snapshot;
	}

}
