/*
 * Compares an array of thread dumps for a session, returning summary and hints, or throws when the
 * dumps do not match.
 */
package com.sap.jvm.profiling.thread.compare;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.thread.ThreadDump;

public interface ThreadDumpsCompare {
    ThreadDumpsCompareResult compare(ThreadDump[] threadDumps, ProfilingSession callingSession )
        throws ThreadDumpsNotMatchException;
}
