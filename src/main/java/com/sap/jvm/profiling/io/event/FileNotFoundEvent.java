package com.sap.jvm.profiling.io.event;

import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.type.UTF8String;

/**
 * Event indicating that a file was not found.
 * 
 *
 */
public interface FileNotFoundEvent extends ProfilingPacket {
	/**
	 * Returns the name of the file which was not found.
	 * @return The name of the file which was not found.
	 */
    UTF8String getFilename();

    /**
     * Returns the reason why the file was not found.
     * @return The reason why the file was not found.
     */
    UTF8String getReason();
    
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
