package com.sap.jvm.profiling.snapshot.thread.compare.hints;

import com.sap.jvm.profiling.thread.SocketObject;

/**
 * Hint for an inactive thread.
 *
 *
 */
public interface ThreadDumpHintInactiveThread extends ThreadDumpHint {
    /**
     * Thread index of the thread
     */
    int getThreadRunIndex();

    /**
     * Index of first dump with an inactive thread
     */
    int getThreadDumpStartIndex();

    /**
     * Index of last dump with an inactive thread
     */
    int getThreadDumpEndIndex();

    /**
     * Index in the stack trace of the first dump with an inactive thread.
     */
    int getStackTraceIndex();

    /**
     * True, if the classification based on the main type of the stack method / main
     * type of the stack trace is I/O related (like IN, OUT, NW, FW or FR).
     */
    boolean isProcessingNetworkIO();

    /**
     * @return Socket connection for the thread, if it has exactly one. Return null otherwise.
     */
    SocketObject getSocketInfo();
}
