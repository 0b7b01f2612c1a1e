/*
 * Keeps one process-wide map from profiling session to its snapshot resource manager. Every static
 * method locks the class, so registration, lookup and removal never overlap.
 */
package com.sap.jvm.profiling.snapshot;

import com.sap.jvm.profiling.ProfilingSession;

import java.util.HashMap;
import java.util.Map;

public final class SnapshotResourceManagerFactory {
    private static Map<ProfilingSession, SnapshotResourceManager> managers =
            new HashMap<ProfilingSession, SnapshotResourceManager>();

    /**
     * Returns null for a session never set or already removed, as HashMap.get does. Calling set
     * again for the same session replaces the earlier manager.
     */
    public static synchronized SnapshotResourceManager get(final ProfilingSession session) {
        return managers.get(session);
    }

    public static synchronized void set(final ProfilingSession session, final SnapshotResourceManager manager) {
        managers.put(session, manager);
    }

    public static synchronized void remove(final ProfilingSession session) {
        managers.remove(session);
    }
}
