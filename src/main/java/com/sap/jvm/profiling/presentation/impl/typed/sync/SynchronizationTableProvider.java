package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.presentation.impl.typed.StatisticBasedTableProvider;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.sync.SynchronizationSnapshot;
import com.sap.jvm.profiling.snapshot.util.Statistic;

/**
 * A {@link SynchronizationTableProvider} extends the {@link StatisticBasedTableProvider} to add all
 * thread synchronization related information
 * 
 * @param <T> The statistic type
 */
public abstract class SynchronizationTableProvider<T extends Statistic> extends StatisticBasedTableProvider<T> implements SynchronizationProvider {

    /** The snapshot */
    private final SynchronizationSnapshot snapshot;

    /** The total number of blocked events */
    private final long snapshotMonitorBlockedEvents;
	
    /** The total number of wait events */
    private final long snapshotMonitorWaitEvents;

    /**
     * Creates a {@link SynchronizationTableProvider}.
     * 
     * @param coordinate The resource name of the provider element.
     * @param typedColumnSpec TypedColumnSpec for this provider
     */
    protected SynchronizationTableProvider(ResourceName coordinate, String displayName, String displayIcon, TypedColumnSpec typedColumnSpec) {
        // The superclass is set up first; the lookup below needs only the coordinate and its
        // session.
        super(coordinate, displayName, displayIcon, typedColumnSpec);
        
        // The cast throws ClassCastException if the snapshot at this coordinate is not a
        // SynchronizationSnapshot.
        snapshot = (SynchronizationSnapshot) SnapshotResourceManagerFactory.get(coordinate.getSession()).getExplicitSnapshot(coordinate);
    
        // Both event counts are read once here; the getters return these stored values, not fresh
        // ones from the snapshot.
        snapshotMonitorBlockedEvents = snapshot.getBlockedEvents();
        snapshotMonitorWaitEvents = snapshot.getMonitorWaitEvents();
    }

    @Override
    public Snapshot getSnapshot() {
        return snapshot;
    }

	public long getSnapshotMonitorBlockedEvents() {
		return snapshotMonitorBlockedEvents;
	}

	public long getSnapshotMonitorWaitEvents() {
		return snapshotMonitorWaitEvents;
	}
    
}
