package com.sap.jvm.profiling.thread.compare;

import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.thread.ThreadDump;
import com.sap.jvm.profiling.thread.ThreadDumpItem;

/** class to store all thread-dumps, to support easy access */
public interface  ThreadDumps{
    /** returns the number of thread dumps */
    int getNumDumps();

    /** returns the number of threads */
    int getNumThreads();

    /** access known ThreadDump-EntryPairs via index: 0<=i<getNumThreads(); 0<=j<getNumDumps() */
    ThreadDumpItem getThreadDumpItem(int i, int j);

    /* returns all ThreadDumpitems corresponding to a given thread (each time the thread
    * is mentioned in a threadDump */
    ThreadDumpItem[] getThreadRun(int i);

    /** returns the specified Threaddump */
    Iterable<ThreadDumpItem> getThreadDump(int j);

    /** returns timestamp */
    long getTimeStamp(int dumpIndex);

    /**
     * The raw dumps behind this view.
     */
    ThreadDump[] getThreadDumps();
    
    /**
     * Compares two items by the thread they belong to, not by item identity.
     */
    boolean isSameThreadRun( ThreadDumpItem item1, ThreadDumpItem item2 );

    /** The index of the dump, where the thread was created. The index is defined by the position
     * in the thread run and not the overall dump index! */
    int getThreadRunStartIndex(ThreadDumpItem[] threadRun);

    /** The index of the last dump, where the thread was alive. The index is defined by the
     * position in the thread run and not the overall dump index!*/
    int getThreadRunEndIndex(ThreadDumpItem[] threadRun);

    /**
     * Stack frames for the given dump index.
     */
    StackFrames getStackFrame(int dumpIndex);

    /** returns the largest number fn such that:
     s[fn].toString()==e[fn'].toString() ... s[fn'].toString()==e[fn+fn'].toString() */
    int getStackPrefix( StackFrames s, StackFrames e, int n );
}
