package com.sap.jvm.profiling.io.event;

import com.sap.jvm.profiling.core.ProfilingPacket;

/**
 * Event signaling that data was written to a file.
 * 
 *
 */
public interface FileWriteEvent extends ProfilingPacket {
    
    /**
     * Returns the index of the thread within the stack trace.
     * 
     * @return Thread instance id index.
     */
    char getThreadIndex();
    
    /**
     * Returns the stack trace's index.
     * 
     * @return Stack trace's index.
     */
    int getStackTraceIndex();
    
    /**
     * Returns the number of written bytes.
     * @return The number of written bytes.
     */
    int getNrOfWrittenBytes();

    /**
     * Returns the amount of time needed for the write operation.
     * @return The time needed for the write operation.
     */
    long getDuration();

    /**
     * Returns the file descriptor.
     * @return The file descriptor.
     */
    long getFd();

    /**
     * Returns the id for this event to match {@link FileWriteEvent}s.
     */
    long getId();
}
