/*
 * Stores aggregate network counters with latency statistics as a version-0 marker followed by
 * twenty 64-bit values. The first eight are the same counters IOOperationsSerializer writes. The
 * last twelve are the latency groups in NetworkLatenciesSerializer's order. read passes them to
 * the constructor by position, so the two lists must match.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.net.NetworkOperationsAndLatencies;

import java.io.IOException;

public final class NetworkOperationsAndLatenciesSerializer implements Serializer<NetworkOperationsAndLatencies> {

	private static final int VERSION = 0;

	@Override
	public NetworkOperationsAndLatencies read(ResourceReader in) throws IOException {
		in.readVersion(VERSION);
		// The twenty reads are evaluated left to right and map to eight operation counters
		// followed by twelve latency values, or 8 + 12 = 20. Because all are longs, a mismatch
		// with write would only misassign values.
		return new NetworkOperationsAndLatencies(in.readInt64(), in.readInt64(), in.readInt64(), in.readInt64(), in.readInt64(), 
								    			 in.readInt64(), in.readInt64(), in.readInt64(), in.readInt64(), in.readInt64(),
												 in.readInt64(), in.readInt64(), in.readInt64(), in.readInt64(), in.readInt64(),
												 in.readInt64(), in.readInt64(), in.readInt64(), in.readInt64(), in.readInt64());
	}

	@Override
	public void write(NetworkOperationsAndLatencies toWrite, ResourceWriter out) throws IOException {
		out.writeVersion(VERSION);
		// The open and close counts come first, ahead of the six read and write counters.
		out.writeInt64( toWrite.getOpenCount());
		out.writeInt64( toWrite.getCloseCount());
		out.writeInt64( toWrite.getReadBytes());
		out.writeInt64( toWrite.getWrittenBytes());
		out.writeInt64( toWrite.getReadTime());
		out.writeInt64( toWrite.getWriteTime());
		out.writeInt64( toWrite.getReadOperations());
		out.writeInt64( toWrite.getWriteOperations());
        // The latency block runs read-write, write-read, then default, each as minimum, maximum,
        // sum and count.
        out.writeInt64(toWrite.getMinReadWriteLatency());
		out.writeInt64(toWrite.getMaxReadWriteLatency());
		out.writeInt64(toWrite.getReadWriteLatencySum());
		out.writeInt64(toWrite.getReadWriteLatencyCount());        
        out.writeInt64( toWrite.getMinWriteReadLatency());
		out.writeInt64( toWrite.getMaxWriteReadLatency());
		out.writeInt64( toWrite.getWriteReadLatencySum());
		out.writeInt64(toWrite.getWriteReadLatencyCount());        
        out.writeInt64(toWrite.getMinDefaultLatency());
		out.writeInt64(toWrite.getMaxDefaultLatency());
		out.writeInt64(toWrite.getDefaultLatencySum());
		out.writeInt64(toWrite.getDefaultLatencyCount());
	}

}
