package com.sap.jvm.profiling.thread;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Java Thread Dump representation
 */
public interface ThreadDump {

    /**
     * Returns the time stamp (absolute in ms)
     * 
     * @return Time stamp (absolute in ms) since 1970-01-01 00:00:00 UTC
     */
    public long getTimeStamp();

    /**
     * Returns the number of threads in the dump.
     * 
     * @return Number of threads in the dump.
     */
    public int getNumThreads();

    /**
     * Returns the thread dump items.
     * 
     * @return Thread dump items.
     */
    public ThreadDumpItem[] getThreadDumpItems();


    /**
     * Returns the thread dump item with given index
     * 
     * @param index
     *            index
     * @return Thread dump item
     */
    public ThreadDumpItem getThreadDumpItemWithThreadIndex(int index);


    /**
     * Returns the deadlocks.
     * 
     * @return Deadlocks.
     */
    public ThreadDumpItem[] getDeadlocks();

    /**
     * Write generic data to trace part type file
     * 
     * @param writer
     *            resource writer
     */
    public void write(ResourceWriter writer) throws IOException;

    /**
     * Print content of ThreadDump
     * 
     * @param stream
     *            print stream
     */
    public void print(ProfilingPrintStream stream);

}
