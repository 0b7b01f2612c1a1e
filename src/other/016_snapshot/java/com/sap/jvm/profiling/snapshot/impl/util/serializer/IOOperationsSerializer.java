/*
 * Stores aggregate IO counters as a version-0 marker followed by eight 64-bit values. The values
 * are open and close counts, then bytes, times and operation counts, each split into read and
 * write.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.io.IOOperations;

import java.io.IOException;

public final class IOOperationsSerializer implements Serializer<IOOperations> {

	private static final int VERSION = 0;

	@Override
	public IOOperations read(ResourceReader in) throws IOException {
		in.readVersion(VERSION);
		// The eight reads run left to right and match write's order one to one; swapping two
		// constructor parameters would silently swap values, since all are longs.
		return new IOOperations(in.readInt64(), in.readInt64(), in.readInt64(), in.readInt64(), in.readInt64(), in.readInt64(), in.readInt64(), in.readInt64());
	}

	@Override
	public void write(IOOperations toWrite, ResourceWriter out) throws IOException {
		out.writeVersion(VERSION);
		out.writeInt64( toWrite.getOpenCount());
		out.writeInt64( toWrite.getCloseCount());
		out.writeInt64( toWrite.getReadBytes());
		out.writeInt64( toWrite.getWrittenBytes());
		out.writeInt64( toWrite.getReadTime());
		out.writeInt64( toWrite.getWriteTime());
		out.writeInt64( toWrite.getReadOperations());
		out.writeInt64( toWrite.getWriteOperations());
	}

}
