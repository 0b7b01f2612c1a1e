/*
 * Base class for the class-statistic tables. It passes the title, icon and column spec to
 * StatisticBasedTableProvider, then resolves the snapshot named by the resource through the
 * session's snapshot resource manager and caches that snapshot's class and object counts.
 * Subclasses supply the statistic name, the entries and the columns.
 */
package com.sap.jvm.profiling.presentation.impl.typed.cls;

import com.sap.jvm.profiling.presentation.impl.typed.StatisticBasedTableProvider;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.cls.ClsSnapshot;
import com.sap.jvm.profiling.snapshot.util.Statistic;

public abstract class ClsTableProvider<T extends Statistic<?>> extends StatisticBasedTableProvider<T> implements
		ClsProvider {

	private final long numClasses;
	private final long numObjects;
	private final ClsSnapshot snapshot;

	protected ClsTableProvider(ResourceName resourceName, String tableTitle, String icon, TypedColumnSpec columnSpec) {
		super(resourceName, tableTitle, icon, columnSpec);

		// The cast assumes the resource names a ClsSnapshot; any other snapshot type fails with
		// ClassCastException during construction.
		this.snapshot = (ClsSnapshot) SnapshotResourceManagerFactory.get(resourceName.getSession())
				.getExplicitSnapshot(resourceName);

		// The counts are read once here, so getClassCount and getObjectCount return the values
		// from construction time.
		this.numClasses = snapshot.getNrOfClasses();
		this.numObjects = snapshot.getNrOfClassObjects();
	}

	public Snapshot getSnapshot() {
		return snapshot;
	}

	public long getClassCount() {
		return numClasses;
	}

	public long getObjectCount() {
		return numObjects;
	}

}
