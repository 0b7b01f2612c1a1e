/*
 * Stand-in for the Eclipse Memory Analyzer (MAT) API, which no Maven registry serves.
 * Only the members that the profiler workbench calls are declared here.
 */
package org.eclipse.mat.snapshot;

import org.eclipse.mat.query.IResult;

/** Stands in for MAT's org.eclipse.mat.snapshot.Histogram: a class histogram of a set of objects. */
public class Histogram implements IResult {
}
