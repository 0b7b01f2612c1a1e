package com.sap.jvm.profiling.io.event;

import com.sap.jvm.profiling.core.ProfilingPacket;

/**
 * Event signaling that data was read from a file.
 *
 */
public interface FileReadEvent extends ProfilingPacket {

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
     * Returns the number of bytes which where read.
     *
     * @return The number of bytes which where read.
     */
    int getNrOfReadBytes();

    /**
     * Returns the amount of time needed for the read operation.
     *
     * @return The time needed for the read operation.
     */
    long getDuration();

    /**
     * Returns the file descriptor.
     *
     * @return The file descriptor.
     */
    long getFd();

    /**
     *  Returns the id for this event to match {@link FileReadEvent}s.
     *
     * @return The id.
     */
    long getId();
}
