package com.sap.jvm.profiling.thread;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.impl.thread.ThreadDumpsImpl;
import com.sap.jvm.profiling.impl.thread.ThreadDumpsSummaryImpl;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.tracing.Trace;

/**
 * Factory to create instances of type {@link ThreadDumpFileParser} and {@link ThreadDumpsSummary}.
 */
public final class ThreadDumpFactory {

    /**
     * The implementation is named by string and loaded reflectively, so this package needs no
     * compile-time reference to it. Renaming or moving that class breaks create() only at run
     * time.
     */
    private static final String FILEPARSER_IMPLEMENTATION_CLASS = "com.sap.jvm.profiling.impl.thread.parser.ThreadDumpFileParserImpl";

    /**
     * Creates a new instance of {@link ThreadDumpFileParser}. 
     * 
     * @return the thread dumps file parser
     */
    public static ThreadDumpFileParser create() {
        // Every call builds a new parser, which needs an accessible no-argument constructor.
        try {
            final Class<?> clazz = Class.forName(FILEPARSER_IMPLEMENTATION_CLASS);
            return (ThreadDumpFileParser) clazz.getDeclaredConstructor().newInstance();
        } catch (final Exception ex) {
            Trace.error(ex);
            // Every failure here becomes an InternalError with no message and no cause: a missing
            // class, a missing constructor, a throwing constructor or a failed cast. The original
            // exception is only visible in the trace.
            throw new InternalError();
        }
    }

    /**
     * Creates a new instance of type {@link ThreadDumpsSummary}.
     * 
     * @param threadDumps 
     *      the thread dumps to compute the summary data for
     * @param session
     *      profiling session this thread dump is associated with 
     * @param progressMonitor
     *      progress to track the progress state (permits to cancel long running operations)
     * @return the thread dump summary, <code>null</code> if no thread dumps are given
     * @throws ThreadDumpsNotMatchException 
     *      if the thread dumps do not match
     * @throws OperationCanceledException
     *      if the operation was canceled
     */
    public static ThreadDumpsSummary createThreadDumpSummary(
        ThreadDump[] threadDumps, 
        ProfilingSession session,
        ProgressReporter progressMonitor) 
        throws ThreadDumpsNotMatchException, OperationCanceledException {

        // An empty array yields null instead of a summary, and callers must check for it. A null
        // array throws NullPointerException on the length check.
        ThreadDumpsSummary threadDumpsSummary = null;
        if (threadDumps.length > 0) {
            final ThreadDumps threadDumpsInstance 
                = new ThreadDumpsImpl(threadDumps, session, progressMonitor);
            threadDumpsSummary = new ThreadDumpsSummaryImpl(threadDumpsInstance);
        }
        
        return threadDumpsSummary;
    }

}
