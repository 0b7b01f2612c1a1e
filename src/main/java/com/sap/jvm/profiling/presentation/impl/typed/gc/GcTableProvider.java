package com.sap.jvm.profiling.presentation.impl.typed.gc;

import com.sap.jvm.profiling.presentation.impl.typed.StatisticBasedTableProvider;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;
import com.sap.jvm.profiling.snapshot.util.Statistic;

/**
 * A gc related table provider which gives access to the snapshot
 */
public abstract class GcTableProvider<T extends Statistic> extends StatisticBasedTableProvider<T> implements GcProvider
{
	/**
	 * Resolved once in the constructor and returned unchanged by getSnapshot.
	 */
	private final GcSnapshot snapshot;

	/**
	 * Creates a table provider
	 * 
	 * @param name
	 *            the resource name of the table provider
	 * @param title
	 *            the title text of the table provider
	 * @param iconKey
	 *            the icon name
	 * @param columnSpec
	 *            specification for the content columns of the table
	 */
	protected GcTableProvider(ResourceName name, String title, String iconKey, TypedColumnSpec columnSpec)
	{
		super(name, title, iconKey, columnSpec);
		// Uses the explicit snapshot of the name. The cast requires the name to resolve to a
		// GcSnapshot, otherwise construction fails with a ClassCastException.
		this.snapshot=(GcSnapshot)SnapshotResourceManagerFactory.get(name.getSession()).getExplicitSnapshot(name);
	}

	@Override
	public Snapshot getSnapshot()
	{
		return snapshot;
	}
}
