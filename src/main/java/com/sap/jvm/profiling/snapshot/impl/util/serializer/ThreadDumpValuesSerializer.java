/*
 * Reads and writes thread dump values. Reading depends on a thread dump set beforehand through the
 * setter; without one it returns the shared empty value and consumes nothing from the reader.
 * Writing requires the value to be the implementation class, because it casts to it and lets it
 * write itself.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.thread.ThreadDumpValueImpl;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpValue;
import com.sap.jvm.profiling.thread.ThreadDump;

import java.io.IOException;

public final class ThreadDumpValuesSerializer implements Serializer<ThreadDumpValue>
{
	/**
	 * Stays null until setThreadDump is called, and read picks its branch on this.
	 */
	private ThreadDump threadDump; 
	
	public ThreadDumpValuesSerializer() 
	{}

	@Override
	public ThreadDumpValue read(ResourceReader rr) throws IOException {
		if (threadDump != null) 
		{
			assert(false);
			return new ThreadDumpValueImpl(rr, threadDump, null);
		}
		else 
		{
			return ThreadDumpValueImpl.EMPTY;
		}
	}

	@Override
	public void write(ThreadDumpValue toWrite, ResourceWriter writer) throws IOException 
	{
		((ThreadDumpValueImpl)toWrite).write(writer);
	}

	public void setThreadDump(ThreadDump threadDump) 
	{
		this.threadDump = threadDump;
	}
}
