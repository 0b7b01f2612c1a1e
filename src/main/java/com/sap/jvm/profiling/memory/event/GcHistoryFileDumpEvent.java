package com.sap.jvm.profiling.memory.event;

import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.memory.GcHistoryFileDump;

/**
 * Dump events indicating that a gchistory file has to be dumped.
 */
public interface GcHistoryFileDumpEvent extends ProfilingPacket{
	
	
	/**
	 * Returns the gchistory dump file.
	 */
	GcHistoryFileDump getDumpFile();
	
	/**
	 * Returns the time when the dump was created.
	 */
	long getDumpTime();
}
