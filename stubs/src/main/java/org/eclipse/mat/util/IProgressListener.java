/*
 * Stand-in for the Eclipse Memory Analyzer (MAT) API, which no Maven registry serves.
 * Only the members that the profiler workbench calls are declared here.
 */
package org.eclipse.mat.util;

/** Stands in for MAT's org.eclipse.mat.util.IProgressListener: progress of a long-running task. */
public interface IProgressListener {

    void beginTask(String name, int totalWork);

    void subTask(String name);

    void worked(int work);

    void done();

    boolean isCanceled();
}
