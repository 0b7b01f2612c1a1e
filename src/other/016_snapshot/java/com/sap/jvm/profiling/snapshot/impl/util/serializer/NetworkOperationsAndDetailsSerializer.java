/*
 * Serializes a per-descriptor network record that combines details, transfer counters and latency
 * statistics. The stream holds a version-0 marker followed by twenty-five fields. The first seven
 * are descriptor details with two thread-name strings, as in NetworkDetailsSerializer. Six IO
 * counters follow, then the twelve latency values in NetworkLatenciesSerializer's order. read and
 * write must list them identically, because the constructor takes them by position.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.net.NetworkOperationsAndDetails;

import java.io.IOException;

public final class NetworkOperationsAndDetailsSerializer implements Serializer<NetworkOperationsAndDetails> {

	private static final int VERSION = 0;

	@Override
	public NetworkOperationsAndDetails read(ResourceReader in) throws IOException {
		in.readVersion(VERSION);
		// Java evaluates arguments left to right, so the lines follow the stream: seven detail
		// fields, six counters, then three groups of four latency values, making 7 + 6 + 12 = 25.
		return new NetworkOperationsAndDetails(in.readInt64(), in.readInt64(), in.readInt64(), in.readInternedUTF(), 
				in.readInt64(), in.readInt64(), in.readInternedUTF(), 							   
				in.readInt64(), in.readInt64(), in.readInt64(), in.readInt64(), in.readInt64(), in.readInt64(),
				in.readInt64(), in.readInt64(), in.readInt64(), in.readInt64(),
				in.readInt64(), in.readInt64(), in.readInt64(), in.readInt64(),
				in.readInt64(), in.readInt64(), in.readInt64(), in.readInt64()
				);
	}

	@Override
	public void write(NetworkOperationsAndDetails toWrite, ResourceWriter out) throws IOException {
		out.writeVersion(VERSION);
		out.writeInt64( toWrite.getFd());
		out.writeInt64( toWrite.getOpenTimestamp());
		out.writeInt64( toWrite.getOpeningThreadId());
		out.writeUTF( toWrite.getOpeningThreadName());		
		out.writeInt64( toWrite.getCloseTimestamp());
		out.writeInt64( toWrite.getClosingThreadId());
		out.writeUTF( toWrite.getClosingThreadName());
		// The counters come in this order: read bytes, written bytes, read time, write time, read
		// operations and write operations.
		out.writeInt64( toWrite.getReadBytes());
		out.writeInt64( toWrite.getWrittenBytes());
		out.writeInt64( toWrite.getReadTime());
		out.writeInt64( toWrite.getWriteTime());
		out.writeInt64( toWrite.getReadOperations());
		out.writeInt64( toWrite.getWriteOperations());
        // The latency block begins here with the read-write group: minimum, maximum, sum and
        // count.
        out.writeInt64(toWrite.getMinReadWriteLatency());
		out.writeInt64(toWrite.getMaxReadWriteLatency());
		out.writeInt64(toWrite.getReadWriteLatencySum());
		out.writeInt64(toWrite.getReadWriteLatencyCount());       
        // The write-read group comes next, and the default-latency group follows it as the last
        // four values of the record.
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
