/*
 * Stores IOOperations as a version tag followed by eight 64-bit integers: open count, close count,
 * read bytes, written bytes, read time, write time, read operation count and write operation
 * count. Read checks the tag and passes the eight values to the constructor in that same order.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.io.IOOperations;

import java.io.IOException;

public final class IOOperationsSerializer implements Serializer<IOOperations> {

	private static final int VERSION = 0;

	public IOOperationsSerializer() {
	  }

	@Override
	public IOOperations read(final ResourceReader reader) throws IOException {
		reader.readVersion(VERSION);
		// Left-to-right evaluation maps the eight reads onto the constructor in the order write
		// emits them.
		return new IOOperations(reader.readInt64(), reader.readInt64(), reader.readInt64(), reader.readInt64(), reader.readInt64(), reader.readInt64(),
				reader.readInt64(), reader.readInt64());
	}

	@Override
	public void write(final IOOperations toWrite, final ResourceWriter writer) throws IOException {
		writer.writeVersion(VERSION);

		writer.writeInt64(toWrite.getOpenCount());
		writer.writeInt64(toWrite.getCloseCount());
		writer.writeInt64(toWrite.getReadBytes());
		writer.writeInt64(toWrite.getWrittenBytes());

		// Times follow the byte counts and precede the operation counts.
		writer.writeInt64(toWrite.getReadTime());
		writer.writeInt64(toWrite.getWriteTime());

		writer.writeInt64(toWrite.getReadOperations());
		writer.writeInt64(toWrite.getWriteOperations());
	}

}
