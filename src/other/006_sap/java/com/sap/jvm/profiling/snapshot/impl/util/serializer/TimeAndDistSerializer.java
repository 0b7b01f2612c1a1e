/*
 * Writes a version tag and then lets a SimpleTimeAndDist copy of the value serialize itself. Read
 * checks the tag and has SimpleTimeAndDist parse the rest, so every value comes back as that
 * class.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.tbs.SimpleTimeAndDist;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;

import java.io.IOException;

public class TimeAndDistSerializer implements Serializer<TimeAndDist> 
{
	private static final int VERSION = 0;

	@Override
	public TimeAndDist read(ResourceReader reader) throws IOException 
	{
		reader.readVersion(VERSION);
		return new SimpleTimeAndDist(reader);
	}

	@Override
	public void write(TimeAndDist toWrite, ResourceWriter writer) throws IOException 
	{
		writer.writeVersion(VERSION);
		// Copying first means any implementation of the interface is written in the one layout
		// that read expects.
		new SimpleTimeAndDist(toWrite).write(writer);
	}
}
