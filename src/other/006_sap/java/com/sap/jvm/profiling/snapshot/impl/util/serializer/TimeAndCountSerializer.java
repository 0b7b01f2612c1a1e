/*
 * Stores a duration and a count as a version tag followed by two 64-bit integers, duration first,
 * and reads them back in that same order.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

public class TimeAndCountSerializer implements Serializer<TimeAndCount>
{
	/**
	 * Written ahead of the two fields and checked by readVersion before they are read.
	 */
	private static final int VERSION = 0;
	
	@Override
	public TimeAndCount read(ResourceReader reader) throws IOException
	{
		reader.readVersion(VERSION);
		return new TimeAndCount(reader.readInt64(), reader.readInt64());
	}
	
	@Override
	public void write(TimeAndCount toWrite, ResourceWriter writer) throws IOException
	{
		writer.writeVersion(VERSION);
		writer.writeInt64(toWrite.getDuration());
		writer.writeInt64(toWrite.getCount());
	}
}
