package com.sap.jvm.profiling.io.event;

import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.type.UTF8String;

/**
 * Event signaling that a file was opened.
 *
 */
public interface FileOpenEvent extends ProfilingPacket {

    /**
     * Returns the name of the opened file.
     *
     * @return The file's name.
     */
    UTF8String getFilename();

    /**
     * Returns the file descriptor.
     *
     * @return The file descriptor.
     */
    long getFd();

    /**
     * Returns id for this event to match {@link FileOpenEvent} and {@link FileCloseEvent}.
     *
     * @return The id.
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
