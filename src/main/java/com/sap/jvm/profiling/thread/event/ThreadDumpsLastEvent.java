/*
 * Profiling packet type with no members; its type alone carries meaning.
 */
package com.sap.jvm.profiling.thread.event;

import com.sap.jvm.profiling.core.ProfilingPacket;

public interface ThreadDumpsLastEvent extends ProfilingPacket {

}
