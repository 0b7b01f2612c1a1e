package com.sap.jvm.profiling.snapshot.thread.compare.hints;

/**
 * Hint for a busy loop which acquires 100% CPU in one thread.
 *
 *
 */
public interface ThreadDumpHintBusyLoop extends ThreadDumpHint {
    /**
     * Thread index of a random thread executing the busy loop
     */
    int getThreadRunIndex();

    /**
     * Index of the first thread dump which contains from the busy loop
     */
    int getThreadDumpIndex();

    /**
     * Number of stack frames from the bottom of the call stack which do not belong to the busy loop.
     * If some test or server method called a common method which executes the busy loop, the prefix
     * is greater than zero.
     */
    int getStackBottomPrefix();

    /**
     * Ratio of the CPU time which is used by this thread. 1.0 means, that the CPU load of the
     * thread is 100%, 0.9 means that it's between 90% and 100% etc.
     */
    double getCPURatio();
}
