/*
 * Stand-in for the Eclipse Memory Analyzer (MAT) API, which no Maven registry serves.
 * Only the members that the profiler workbench calls are declared here.
 */
package org.eclipse.mat.query;

import org.eclipse.mat.util.IProgressListener;

/** Stands in for MAT's org.eclipse.mat.query.IQuery: a query run on a heap snapshot. */
public interface IQuery {

    IResult execute(IProgressListener listener) throws Exception;
}
