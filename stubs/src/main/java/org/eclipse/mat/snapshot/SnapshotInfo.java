/*
 * Stand-in for the Eclipse Memory Analyzer (MAT) API, which no Maven registry serves.
 * Only the members that the profiler workbench calls are declared here.
 */
package org.eclipse.mat.snapshot;

/** Stands in for MAT's org.eclipse.mat.snapshot.SnapshotInfo: facts about a heap snapshot. */
public class SnapshotInfo {

    private final String path;

    /**
     * MAT's SnapshotInfo also holds facts such as the identifier size and the used heap size; this
     * stub keeps only the path.
     */
    public SnapshotInfo(String path) {
        this.path = path;
    }

    /** @return the path of the heap dump file */
    public String getPath() {
        return path;
    }
}
