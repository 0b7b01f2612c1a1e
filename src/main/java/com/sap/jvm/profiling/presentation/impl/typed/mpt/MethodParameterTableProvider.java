/*
 * Common base for the method parameter table providers. It passes the name, icon and column spec
 * to StatisticBasedTableProvider and resolves the snapshot once, at construction.
 */
package com.sap.jvm.profiling.presentation.impl.typed.mpt;

import com.sap.jvm.profiling.presentation.impl.typed.StatisticBasedTableProvider;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.mpt.MethodParameterSnapshot;
import com.sap.jvm.profiling.snapshot.util.Statistic;

public abstract class MethodParameterTableProvider<T extends Statistic> extends StatisticBasedTableProvider<T> {

    private final MethodParameterSnapshot snapshot;

    protected MethodParameterTableProvider(final ResourceName resourceName, final String name, final String iconKey,
	    final TypedColumnSpec key) {
	super(resourceName, name, iconKey, key);
	// Looks up the explicit snapshot for this resource name through the session's resource
	// manager. The cast requires it to be a MethodParameterSnapshot; otherwise construction fails
	// with a ClassCastException.
	snapshot = (MethodParameterSnapshot) SnapshotResourceManagerFactory.get(resourceName.getSession())
		.getExplicitSnapshot(resourceName);
    }

    @Override
    public Snapshot getSnapshot() {
	return snapshot;
    }
}
