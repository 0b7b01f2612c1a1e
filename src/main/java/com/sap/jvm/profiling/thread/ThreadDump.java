package com.sap.jvm.profiling.thread;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * A single snapshot of all threads, taken at one time stamp.
 */
public interface ThreadDump {

    /**
     * Returns the time stamp of the thread dump.
     * @return
     *      the time stamp
     */
    public long getTimeStamp();
    
    /**
     * Returns the number of threads in this thread dump.
     * @return
     *      the number of threads
     */
    public int getNumThreads();
    
    /**
     * Returns the thread dump items. 
     * @return 
     *      the thread dump items
     */
    public ThreadDumpItem[] getThreadDumpItems();
    
    /**
     * Gets the thread dump item with the given {@link ThreadDumpItem#getThreadIndex thread index}.
     *  
     * @param threadIndex 
     *      the thread index
     *
     * @return the thread dump item, <code>null</code> if no thread dump item with this id exists
     */
    public ThreadDumpItem getThreadDumpItemWithThreadIndex(int threadIndex);
    
    /**
     * Returns the deadlocks in this thread dump.
     * @return
     *      the deadlocks
     */
    public ThreadDumpItem[] getDeadlocks();

    /**
     * Serializes the whole dump, including its items, to the resource writer.
     */
    public void write(ResourceWriter writer) throws IOException;
    
    /**
     * Prints the dump to the given stream. recursiveState is passed through as given.
     */
    public void print(ProfilingPrintStream printStream, boolean recursiveState);
    
}
