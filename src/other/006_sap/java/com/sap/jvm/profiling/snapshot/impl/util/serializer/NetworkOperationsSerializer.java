/*
 * Stores NetworkOperations as a version tag followed by eight 64-bit integers, in the same layout
 * as IOOperationsSerializer: open count, close count, read bytes, written bytes, read time, write
 * time, read operation count and write operation count.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.net.NetworkOperations;

import java.io.IOException;

public final class NetworkOperationsSerializer implements Serializer<NetworkOperations> {

	private static final int VERSION = 0;

	public NetworkOperationsSerializer() {
	}

	@Override
	public NetworkOperations read(final ResourceReader reader) throws IOException {
		reader.readVersion(VERSION);
		// The eight reads map left to right onto the constructor in the order write emits them.
		return new NetworkOperations(reader.readInt64(), reader.readInt64(), reader.readInt64(), reader.readInt64(), reader.readInt64(), reader.readInt64(),
				reader.readInt64(), reader.readInt64());
	}

	@Override
	public void write(final NetworkOperations toWrite, final ResourceWriter writer) throws IOException {
		writer.writeVersion(VERSION);

		writer.writeInt64(toWrite.getOpenCount());
		writer.writeInt64(toWrite.getCloseCount());
		writer.writeInt64(toWrite.getReadBytes());
		writer.writeInt64(toWrite.getWrittenBytes());

		// Times sit between the byte totals and the operation counts.
		writer.writeInt64(toWrite.getReadTime());
		writer.writeInt64(toWrite.getWriteTime());

		writer.writeInt64(toWrite.getReadOperations());
		writer.writeInt64(toWrite.getWriteOperations());
	}
}
