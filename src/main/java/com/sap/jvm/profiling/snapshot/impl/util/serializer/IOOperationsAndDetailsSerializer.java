/*
 * Stores IOOperationsAndDetails as a version tag followed by thirteen values: the seven-field
 * open/close details also written by IODetailsSerializer, then four transfer counters (read bytes,
 * written bytes, read time, write time), then the read and write operation counts. Thread names
 * are the only strings and go out through writeUTF and come back through readInternedUTF.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.io.IOOperationsAndDetails;

import java.io.IOException;

public final class IOOperationsAndDetailsSerializer implements Serializer<IOOperationsAndDetails> {

	private static final int VERSION = 0;
		
	public IOOperationsAndDetailsSerializer() {
	}

	@Override
	public IOOperationsAndDetails read(final ResourceReader reader) throws IOException {
		reader.readVersion(VERSION);
		// The thirteen reads run left to right: three integers, a name, two integers, a name, then
		// six integers, matching the write order below.
		return new IOOperationsAndDetails(reader.readInt64(), reader.readInt64(), reader.readInt64(), reader.readInternedUTF(),reader.readInt64(), reader.readInt64(),
				reader.readInternedUTF(), reader.readInt64(), reader.readInt64(), reader.readInt64(), reader.readInt64(), reader.readInt64(), reader.readInt64());
	}

	@Override
	public void write(final IOOperationsAndDetails toWrite, final ResourceWriter writer) throws IOException {
		writer.writeVersion(VERSION);
		
		// The opening side of the details: descriptor, timestamp, thread id and name.
		writer.writeInt64(toWrite.getFd());
		writer.writeInt64(toWrite.getOpenTimestamp());
		writer.writeInt64(toWrite.getOpeningThreadId());
		writer.writeUTF(toWrite.getOpeningThreadName());
		
		writer.writeInt64(toWrite.getCloseTimestamp());
		writer.writeInt64(toWrite.getClosingThreadId());
		writer.writeUTF(toWrite.getClosingThreadName());
		
		// The transfer counters follow the closing details.
		writer.writeInt64(toWrite.getReadBytes());
		writer.writeInt64(toWrite.getWrittenBytes());
		writer.writeInt64(toWrite.getReadTime());
		writer.writeInt64(toWrite.getWriteTime());
		
		// The operation counts are last, so read consumes them as the final two arguments.
		writer.writeInt64(toWrite.getReadOperations());
		writer.writeInt64(toWrite.getWriteOperations());
	}

}
