/*
 * Profiling packet giving a timestamp, a thread count, and a char and a ThreadStatus per index.
 */
package com.sap.jvm.profiling.thread.event;

import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.thread.ThreadStatus;

public interface ThreadStateSamplingEvent extends ProfilingPacket {

	long getTimeStamp();

	int getNrOfThreads();

	char getThreadIndex(int index);

	ThreadStatus getThreadStateInfo(int index) ;
}
