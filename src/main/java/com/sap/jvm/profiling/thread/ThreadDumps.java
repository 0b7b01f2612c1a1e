package com.sap.jvm.profiling.thread;

import com.sap.jvm.profiling.SessionAssociated;
import com.sap.jvm.profiling.core.type.StackFrames;

/**
 * Interface providing access to thread dumps.
 */
public interface ThreadDumps extends SessionAssociated {

    /**
     * Returns the number of thread dumps.
     * @return
     *      the number of thread dumps
     */
    public int getNumDumps();
    
    /**
     * Returns the number of threads.
     * @return
     *      the number of threads
     */
    public int getNumThreads();
    
    /**
     * Returns the thread dump item.
     * @param threadDumpIndex
     *      the index of the thread dump
     * @param threadIndex
     *      the index of the thread
     * @return
     *      the thread dump item
     */
    public ThreadDumpItem getThreadDumpItem(int threadDumpIndex, int threadIndex);
    
    /**
     * Returns the vector of thread dump items associated to a thread.
     * @param threadIndex
     *      the index of the thread
     * @return
     *      the vector of thread dump items associated to a thread
     */
    public ThreadDumpItem[] getThreadRun(int threadIndex);
    
    /**
     * Returns the start index and end index of the vector of thread dump items associated to a thread.
     * @param threadRunIndex
     *      the index of the thread run
     * @return
     *      an integer array containing the start index and end index of the vector of thread dump items associated to a thread
     */
    public int[] getThreadRunRange(int threadRunIndex);
    
    /**
     * Returns the first thread dump item associated to a thread.
     * @param threadIndex
     *      the index of the thread
     * @return
     *      the first thread dump item associated to a thread
     */
    public ThreadDumpItem getThreadRunHead(int threadIndex);
    
    /**
     * Counterpart of getThreadRunHead: returns the last thread dump item of the thread's run
     * rather than the first.
     */
    public ThreadDumpItem getThreadRunTail(int threadIndex);
    
    /**
     * Returns the thread dump items of a thread dump.
     * @param threadDumpIndex
     *      the index of the thread dump
     * @return
     *      thread dump items of a thread dump
     */
    public Iterable<ThreadDumpItem> getThreadDump(int threadDumpIndex);
    
    /**
     * Returns the time stamp of a thread dump.
     * @param threadDumpIndex
     *      the index of the thread dump
     * @return
     *      time stamp of a thread dump
     */
    public long getTimeStamp(int threadDumpIndex);
    
    /**
     * Returns all thread dumps.
     * @return
     *      all thread dumps
     */
    public ThreadDump[] getThreadDumps();
    
    /**
     * Checks whether two thread dump items belong to the same running thread.
     * @param threadItem1
     *      first thread dump item
     * @param threadItem2
     *      second thread dump item
     * @return
     *      true if both items belongs to the same running thread
     */
    public boolean isSameThreadRun(ThreadDumpItem threadItem1, ThreadDumpItem threadItem2);
    
    /**
     * Returns the start index of a run of thread dump items.
     * @param items
     *      the run of thread dump items
     * @return
     *      the start index of the run
     */
    public int getThreadRunStartIndex(ThreadDumpItem[] items);
    
    /**
     * Returns the end index of a run of thread dump items.
     * @param items
     *      the run of thread dump items
     * @return
     *      the end index of the run
     */
    public int getThreadRunEndIndex(ThreadDumpItem[] items);
    
    /**
     * Returns a stack frame for a given stack trace index
     * @param stackFrameIndex
     *      the index of the stackframe
     * @return
     *      the stackframe
     */
    public StackFrames getStackFrame(int stackFrameIndex);
    
    /**
     * Returns length of the common stack frame prefix of two stack frames.
     * @param frame1
     *      the first stack frame
     * @param frame2
     *      the second stack frame
     * @param maxDepth
     *      the maximum depth
     * @return 
     *      the length of the common stack frame prefix of two stack frames
     */
    public int getStackPrefix(StackFrames frame1, StackFrames frame2, int maxDepth);
    
    /**
     * Converts a thread dump thread index to a thread run index.
     * @param threadDumpIndex
     *      dump index
     * @param threadIndex
     *      the thread index 
     * @return
     *      the thread run index
     *      
     */
    public int threadIndex2ThreadRunIndex(int threadDumpIndex, int threadIndex);
    
    /**
     * Converts a thread dump item to a thread dump index.
     * @param threadDumpItem
     *      the thread dump item
     * @return
     *      the thread dump index
     */
    public int threadDumpItem2DumpIndex(ThreadDumpItem threadDumpItem);
    
    /**
     * Checks if the thread dump item 1 has progress compared to thread dump item 2 
     * @param threadDumpItem1
     *      the first thread dump item
     * @param threadDumpItem2
     *      the second thread dump item
     * @return
     *      true if there is progress
     */
    public boolean hasProgress(ThreadDumpItem threadDumpItem1, ThreadDumpItem threadDumpItem2);
    
    /**
     * Returns the name of the thread dump.
     * @param threadDumpIndex
     *      the thread dump index
     * @return
     *      the name of the thread dump.
     */
    public String getDumpName(int threadDumpIndex);
    
    /**
     * Gets the first dump containing deadlocked threads.
     * If there is no deadlocked dump, this method returns -1.
     * @return
     *      the index of first dump containing deadlocked threads, or -1, if there are no deadlock dumps.
     */
    public int getFirstDeadlockedDump();
}
