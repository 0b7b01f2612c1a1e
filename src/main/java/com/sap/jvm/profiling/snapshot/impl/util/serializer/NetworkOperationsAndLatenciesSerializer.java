/*
 * Stores NetworkOperationsAndLatencies as a version tag followed by twenty 64-bit integers: the
 * eight counters in NetworkOperationsSerializer's order, then the twelve latency values in
 * NetworkLatenciesSerializer's order. Unlike the details variants it carries no descriptor,
 * timestamps or thread names, so read needs no string reads.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.net.NetworkOperationsAndLatencies;

import java.io.IOException;

public final class NetworkOperationsAndLatenciesSerializer implements Serializer<NetworkOperationsAndLatencies> {

	private static final int VERSION = 0;

	public NetworkOperationsAndLatenciesSerializer() {
	}

	@Override
	public NetworkOperationsAndLatencies read(final ResourceReader reader) throws IOException {
		reader.readVersion(VERSION);
		// Twenty reads evaluated left to right: the first eight are the operation counters, the
		// last twelve the latency groups.
		return new NetworkOperationsAndLatencies(reader.readInt64(), reader.readInt64(), reader.readInt64(), reader.readInt64(), reader.readInt64(),
				reader.readInt64(), reader.readInt64(), reader.readInt64(), reader.readInt64(), reader.readInt64(), reader.readInt64(), reader.readInt64(),
				reader.readInt64(), reader.readInt64(), reader.readInt64(), reader.readInt64(), reader.readInt64(), reader.readInt64(), reader.readInt64(),
				reader.readInt64());
	}

	@Override
	public void write(final NetworkOperationsAndLatencies toWrite, final ResourceWriter writer) throws IOException {
		writer.writeVersion(VERSION);

		// Open and close counts lead, followed by byte totals.
		writer.writeInt64(toWrite.getOpenCount());
		writer.writeInt64(toWrite.getCloseCount());
		writer.writeInt64(toWrite.getReadBytes());
		writer.writeInt64(toWrite.getWrittenBytes());

		// Times follow the byte totals.
		writer.writeInt64(toWrite.getReadTime());
		writer.writeInt64(toWrite.getWriteTime());

		// Operation counts complete the first eight values.
		writer.writeInt64(toWrite.getReadOperations());
		writer.writeInt64(toWrite.getWriteOperations());

		// Read-write latencies start at the ninth value.
		writer.writeInt64(toWrite.getMinReadWriteLatency());
		writer.writeInt64(toWrite.getMaxReadWriteLatency());
		writer.writeInt64(toWrite.getReadWriteLatencySum());
		writer.writeInt64(toWrite.getReadWriteLatencyCount());

		// Write-read latencies, same minimum, maximum, sum, count order.
		writer.writeInt64(toWrite.getMinWriteReadLatency());
		writer.writeInt64(toWrite.getMaxWriteReadLatency());
		writer.writeInt64(toWrite.getWriteReadLatencySum());
		writer.writeInt64(toWrite.getWriteReadLatencyCount());

		// Default latencies are the last four values.
		writer.writeInt64(toWrite.getMinDefaultLatency());
		writer.writeInt64(toWrite.getMaxDefaultLatency());
		writer.writeInt64(toWrite.getDefaultLatencySum());
		writer.writeInt64(toWrite.getDefaultLatencyCount());
	}

}
