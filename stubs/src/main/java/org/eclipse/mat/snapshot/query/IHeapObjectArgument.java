/*
 * Stand-in for the Eclipse Memory Analyzer (MAT) API, which no Maven registry serves.
 * Only the members that the profiler workbench calls are declared here.
 */
package org.eclipse.mat.snapshot.query;

/**
 * Stands in for MAT's org.eclipse.mat.snapshot.query.IHeapObjectArgument: the objects a query
 * runs on, as chunks of snapshot object ids.
 */
public interface IHeapObjectArgument extends Iterable<int[]> {
}
