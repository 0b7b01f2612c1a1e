/*
 * Stand-in for the Eclipse Memory Analyzer (MAT) API, which no Maven registry serves.
 * Only the members that the profiler workbench calls are declared here.
 */
package org.eclipse.mat.query.results;

import org.eclipse.mat.query.IResult;

/** Stands in for MAT's org.eclipse.mat.query.results.TextResult: a query result that is plain text. */
public class TextResult implements IResult {

    private final String text;

    public TextResult(String text) {
        this.text = text;
    }

    /**
     * The text is only exposed through toString(), unlike MAT's TextResult, which offers
     * getText().
     */
    @Override
    public String toString() {
        return text;
    }
}
