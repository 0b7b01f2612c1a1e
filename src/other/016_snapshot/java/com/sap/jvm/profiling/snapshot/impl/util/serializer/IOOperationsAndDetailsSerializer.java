/*
 * Serializes per-descriptor IO records that combine open and close details with transfer counters.
 * The stream holds a version-0 marker and then thirteen fields in a fixed order. That order is the
 * seven fields of IODetailsSerializer followed by six operation counters. read must consume them
 * in exactly that order, because it hands them to the constructor by position.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.io.IOOperationsAndDetails;

import java.io.IOException;

public final class IOOperationsAndDetailsSerializer implements Serializer<IOOperationsAndDetails> {

	private static final int VERSION = 0;

	@Override
	public IOOperationsAndDetails read(ResourceReader in) throws IOException {
		in.readVersion(VERSION);
		// Left-to-right evaluation maps the stream onto the constructor: three longs, a name, two
		// longs, a name, then six counters. Adding a field means changing both this list and
		// write, and raising VERSION if old data must still be told apart.
		return new IOOperationsAndDetails(in.readInt64(), in.readInt64(), in.readInt64(), in.readInternedUTF(), 
				in.readInt64(), in.readInt64(), in.readInternedUTF(), 
				in.readInt64(), in.readInt64(), in.readInt64(), in.readInt64(), in.readInt64(), in.readInt64()
				);
	}

	@Override
	public void write(IOOperationsAndDetails toWrite, ResourceWriter out) throws IOException {
		out.writeVersion(VERSION);
		out.writeInt64( toWrite.getFd());
		out.writeInt64( toWrite.getOpenTimestamp());
		out.writeInt64( toWrite.getOpeningThreadId());
		out.writeUTF( toWrite.getOpeningThreadName());
		out.writeInt64( toWrite.getCloseTimestamp());
		out.writeInt64( toWrite.getClosingThreadId());
		out.writeUTF( toWrite.getClosingThreadName());
		// The six counters run in the order read bytes, written bytes, read time, write time, read
		// operations, write operations. This is the same tail that IOOperationsSerializer writes
		// after its two counts.
		out.writeInt64( toWrite.getReadBytes());
		out.writeInt64( toWrite.getWrittenBytes());
		out.writeInt64( toWrite.getReadTime());
		out.writeInt64( toWrite.getWriteTime());
		out.writeInt64( toWrite.getReadOperations());
		out.writeInt64( toWrite.getWriteOperations());
	}

}
