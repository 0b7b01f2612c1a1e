/*
 * Stores NetworkOperationsAndDetails as a version tag followed by twenty-five values in four
 * blocks: the seven open/close details also written by NetworkDetailsSerializer, six transfer
 * fields (read and written bytes, read and write time, read and write operation counts), then the
 * three four-field latency groups from NetworkLatenciesSerializer. The two thread names are the
 * only strings; they are written with writeUTF and read with readInternedUTF.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.net.NetworkOperationsAndDetails;

import java.io.IOException;

public final class NetworkOperationsAndDetailsSerializer implements Serializer<NetworkOperationsAndDetails> {

	private static final int VERSION = 0;

	public NetworkOperationsAndDetailsSerializer() {
	}

	@Override
	public NetworkOperationsAndDetails read(final ResourceReader reader) throws IOException {
		reader.readVersion(VERSION);
		// Twenty-five reads evaluated left to right: three integers, name, two integers, name,
		// then eighteen integers, so a read added or dropped anywhere shifts every later field.
		return new NetworkOperationsAndDetails(reader.readInt64(), reader.readInt64(), reader.readInt64(), reader.readInternedUTF(), reader.readInt64(),
				reader.readInt64(), reader.readInternedUTF(), reader.readInt64(), reader.readInt64(), reader.readInt64(), reader.readInt64(), reader.readInt64(),
				reader.readInt64(), reader.readInt64(), reader.readInt64(), reader.readInt64(), reader.readInt64(), reader.readInt64(), reader.readInt64(),
				reader.readInt64(), reader.readInt64(), reader.readInt64(), reader.readInt64(), reader.readInt64(), reader.readInt64());
	}

	@Override
	public void write(final NetworkOperationsAndDetails toWrite, final ResourceWriter writer) throws IOException {
		writer.writeVersion(VERSION);

		// Details block: descriptor and the opening timestamp, thread id and name.
		writer.writeInt64(toWrite.getFd());
		writer.writeInt64(toWrite.getOpenTimestamp());
		writer.writeInt64(toWrite.getOpeningThreadId());
		writer.writeUTF(toWrite.getOpeningThreadName());

		writer.writeInt64(toWrite.getCloseTimestamp());
		writer.writeInt64(toWrite.getClosingThreadId());
		writer.writeUTF(toWrite.getClosingThreadName());

		// Transfer block begins right after the closing thread name.
		writer.writeInt64(toWrite.getReadBytes());
		writer.writeInt64(toWrite.getWrittenBytes());
		writer.writeInt64(toWrite.getReadTime());
		writer.writeInt64(toWrite.getWriteTime());

		// Operation counts end the transfer block.
		writer.writeInt64(toWrite.getReadOperations());
		writer.writeInt64(toWrite.getWriteOperations());

		// Read-write latencies: minimum, maximum, sum, count.
		writer.writeInt64(toWrite.getMinReadWriteLatency());
		writer.writeInt64(toWrite.getMaxReadWriteLatency());
		writer.writeInt64(toWrite.getReadWriteLatencySum());
		writer.writeInt64(toWrite.getReadWriteLatencyCount());

		// Write-read latencies in the same four-field order.
		writer.writeInt64(toWrite.getMinWriteReadLatency());
		writer.writeInt64(toWrite.getMaxWriteReadLatency());
		writer.writeInt64(toWrite.getWriteReadLatencySum());
		writer.writeInt64(toWrite.getWriteReadLatencyCount());

		// Default latencies close the stream for this value.
		writer.writeInt64(toWrite.getMinDefaultLatency());
		writer.writeInt64(toWrite.getMaxDefaultLatency());
		writer.writeInt64(toWrite.getDefaultLatencySum());
		writer.writeInt64(toWrite.getDefaultLatencyCount());
	}

}
