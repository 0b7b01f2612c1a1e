/*
 * Pairs a comparison summary with its hints; getDumps reaches the underlying dumps through the
 * summary.
 */
package com.sap.jvm.profiling.thread.compare;

import java.util.List;

public class ThreadDumpsCompareResult {

    private final ThreadDumpsSummary summary;
    private final List<ThreadDumpHint> hints;

    public ThreadDumpsCompareResult(ThreadDumpsSummary summary,
                                    List<ThreadDumpHint> hints){
        this.summary = summary;
        // The list is kept as given, so later changes by the caller show through getHints.
        this.hints = hints;
    }

    public ThreadDumpsSummary getSummary(){
        return summary;
    }

    public List<ThreadDumpHint> getHints(){
        return hints;
    }

    /**
     * Throws NullPointerException if the result was built with a null summary.
     */
    public ThreadDumps getDumps(){
        return this.summary.getThreadDumps();
    }
}
