/*
 * Stores NetworkLatencies as a version tag followed by twelve 64-bit integers in three groups of
 * four: read-write, write-read and default latencies. Each group is written as minimum, maximum,
 * sum and count, so a mean is not stored and can only be derived from sum and count.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.net.NetworkLatencies;

import java.io.IOException;

public final class NetworkLatenciesSerializer implements Serializer<NetworkLatencies> {

	private static final int VERSION = 0;

	public NetworkLatenciesSerializer() {
	}

	@Override
	public NetworkLatencies read(final ResourceReader reader) throws IOException {
		reader.readVersion(VERSION);
		// The twelve reads feed the constructor left to right, group by group in the same minimum,
		// maximum, sum, count order.
		return new NetworkLatencies(reader.readInt64(), reader.readInt64(), reader.readInt64(), reader.readInt64(), reader.readInt64(), reader.readInt64(),
				reader.readInt64(), reader.readInt64(), reader.readInt64(), reader.readInt64(), reader.readInt64(), reader.readInt64());
	}

	@Override
	public void write(final NetworkLatencies toWrite, final ResourceWriter writer) throws IOException {
		writer.writeVersion(VERSION);

		// Read-write group first.
		writer.writeInt64(toWrite.getMinReadWriteLatency());
		writer.writeInt64(toWrite.getMaxReadWriteLatency());
		writer.writeInt64(toWrite.getReadWriteLatencySum());
		writer.writeInt64(toWrite.getReadWriteLatencyCount());

		// Write-read group second, same four-field order.
		writer.writeInt64(toWrite.getMinWriteReadLatency());
		writer.writeInt64(toWrite.getMaxWriteReadLatency());
		writer.writeInt64(toWrite.getWriteReadLatencySum());
		writer.writeInt64(toWrite.getWriteReadLatencyCount());

		// Default group last; its count is the final value in the stream.
		writer.writeInt64(toWrite.getMinDefaultLatency());
		writer.writeInt64(toWrite.getMaxDefaultLatency());
		writer.writeInt64(toWrite.getDefaultLatencySum());
		writer.writeInt64(toWrite.getDefaultLatencyCount());
	}
}
