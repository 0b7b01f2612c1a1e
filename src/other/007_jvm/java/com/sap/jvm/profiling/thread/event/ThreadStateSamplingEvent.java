/*
 * One thread-state sample: a timestamp plus, for each of getNrOfThreads entries, a char thread
 * index and a ThreadStatus.
 */
package com.sap.jvm.profiling.thread.event;

import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.thread.ThreadStatus;

public interface ThreadStateSamplingEvent extends ProfilingPacket {
	
	long getTimeStamp();
	int getNrOfThreads();
	char getThreadIndex(int i);
	ThreadStatus getThreadStateInfo(int i);
}
