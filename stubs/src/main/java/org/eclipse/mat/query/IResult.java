/*
 * Stand-in for the Eclipse Memory Analyzer (MAT) API, which no Maven registry serves.
 * Only the members that the profiler workbench calls are declared here.
 */
package org.eclipse.mat.query;

/** Stands in for MAT's org.eclipse.mat.query.IResult: the result of a query. */
public interface IResult {
}
