package com.sap.jvm.profiling.thread.compare;

import com.sap.jvm.profiling.thread.ThreadDump;
import com.sap.jvm.profiling.thread.ThreadDumpItem;

import java.util.List;

/**
 * Aggregated view over one ThreadDumps set; ThreadDumpsCompareResult and every ThreadDumpHint hold
 * a reference to it.
 */
public interface ThreadDumpsSummary {

    /**
     * ThreadDumpHint.toString(int) reads timestamps through this, so it must not return null.
     */
    ThreadDumps getThreadDumps();
    
    /**
     * Each metric comes in two forms: one compares the two given dump indexes, the other takes no
     * indexes.
     */
    int getNumThreadsDiff(int dumpIndex1, int dumpIndex2);

    int getNumThreadsDiff();

    long getCPUTimeDiff(int dumpIndex1, int dumpIndex2);

    long getCPUTimeDiff();

    long getElapsedTimeDiff(int dumpIndex1, int dumpIndex2);

    long getElapsedTimeDiff();

    long getMemoryConsumptionDiff(int dumpIndex1, int dumpIndex2);

    long getMemoryConsumptionDiff();

    long getFileBytesReadDiff(int dumpIndex1, int dumpIndex2);

    long getFileBytesReadDiff();

    long getFileBytesWrittenDiff(int dumpIndex1, int dumpIndex2);

    long getFileBytesWrittenDiff();

    long getSocketBytesReadDiff(int dumpIndex1, int dumpIndex2);

    long getSocketBytesReadDiff();

    long getSocketBytesWrittenDiff(int dumpIndex1, int dumpIndex2);

    long getSocketBytesWrittenDiff();

    long getNumFilesOpenDiff(int dumpIndex1, int dumpIndex2);

    long getNumFilesOpenDiff();

    long getNumSocketsOpenDiff(int dumpIndex1, int dumpIndex2);

    long getNumSocketsOpenDiff();

    /** returns the deadlock thread dump if exists, otherwise 'null' */
    ThreadDump hasDeadlock();

    /** returns a list of surviving threads (i.e. all threads of the last dump, which are
     * not marked as "created during one of the observed intervals") */
    List<ThreadDumpItem> getSurvivingThreads();

    /** returns all threads that were created during one of the intervals */
    List<ThreadDumpItem> getCreatedThreads();

    /** returns all threads that no longer exist in the intervals where they already existed */
    List<ThreadDumpItem> getFinishedThreads();

    /** returns the maximal number of threads that existed in one of the thread-dumps */
    int getMaxNumThreads();
}
