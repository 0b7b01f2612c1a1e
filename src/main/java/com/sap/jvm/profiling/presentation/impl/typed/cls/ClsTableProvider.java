package com.sap.jvm.profiling.presentation.impl.typed.cls;

import com.sap.jvm.profiling.presentation.impl.typed.StatisticBasedTableProvider;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.cls.ClsSnapshot;
import com.sap.jvm.profiling.snapshot.util.Statistic;

/**
 * A provider for Cls model tables
 * 
 * @param <T>
 *            type of the statistic that forms the table
 */
public abstract class ClsTableProvider<T extends Statistic> extends StatisticBasedTableProvider<T>
		implements ClsProvider {

	private final ClsSnapshot snapshot;
	private final long numClasses;
	private final long numObjects;

	/**
	 * Creates a provider based on a title, an icon and a column specification
	 * 
	 * @param resourceName
	 *            name of the resource associated with the provider
	 * @param title
	 *            title of the provider
	 * @param iconKey
	 *            associates an image
	 * @param columnSpec
	 *            specification of the column
	 */
	protected ClsTableProvider(ResourceName resourceName, String title, String iconKey, TypedColumnSpec columnSpec) {
		super(resourceName, title, iconKey, columnSpec);
		// The constructor throws a ClassCastException if the explicit snapshot for this resource
		// is not a ClsSnapshot. It throws a NullPointerException if resourceName is null, since
		// getSession is called on it.
		this.snapshot = (ClsSnapshot)SnapshotResourceManagerFactory.get(resourceName.getSession()).getExplicitSnapshot(resourceName);
		// Class and object counts are read once here. They stay fixed for the provider's lifetime
		// even if the snapshot is queried again later.
		this.numClasses = snapshot.getNrOfClasses();
		this.numObjects = snapshot.getNrOfClassObjects();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Snapshot getSnapshot() {
		return snapshot;
	}

	/**
	 * @see com.sap.jvm.profiling.presentation.impl.typed.cls.ClsProvider#getClassCount()
	 */
	public long getClassCount() {
		return numClasses;
	}

	/**
	 * @see com.sap.jvm.profiling.presentation.impl.typed.cls.ClsProvider#getObjectCount()
	 */
	public long getObjectCount() {
		return numObjects;
	}

}
