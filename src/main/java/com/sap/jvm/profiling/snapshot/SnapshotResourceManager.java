/*
 * Resolves a session's snapshots by resource name, either as any snapshot or as an explicit one,
 * or maps a name to its base snapshot name. It also creates a snapshot of a given type under an
 * optional parent name, reporting progress and possibly failing with IOException.
 */
package com.sap.jvm.profiling.snapshot;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;

import java.io.IOException;

public interface SnapshotResourceManager {
    public Snapshot getSnapshot(final ResourceName resourceName);

    public ResourceName getBaseSnapshotName(final ResourceName resourceName);

    public Snapshot getExplicitSnapshot(final ResourceName resourceName);

    public Snapshot createSnapshot(final SnapshotType type, final String name, final ResourceName resourceName,
                                   final ResourceName parentName, ProgressReporter monitor) throws IOException;
}
