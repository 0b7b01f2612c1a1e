package com.sap.jvm.profiling.io.event;

import com.sap.jvm.profiling.core.ProfilingPacket;

/**
 * Event signalling that a file has been closed.
 *
 */
public interface FileCloseEvent extends ProfilingPacket {

    /**
     * Returns the id of the file which was closed.
     *
     * @return The file's id.
     */
    long getFd();

    /**
     * Returns the id for this event match {@link FileOpenEvent} and {@link FileCloseEvent}.
     *
     * @return The event's id.
     */
    long getId();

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
     * Returns the event's time stamp.
     *
     * @return The event's time stamp.
     */
    long getTimeStamp();
}
