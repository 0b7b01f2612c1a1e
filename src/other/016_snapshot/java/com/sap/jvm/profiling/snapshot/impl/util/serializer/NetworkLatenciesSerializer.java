/*
 * Stores network latency statistics as a version-0 marker and twelve 64-bit values. These form
 * three groups of four: minimum, maximum, sum and count for read-write latency, write-read latency
 * and default latency.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.net.NetworkLatencies;

import java.io.IOException;

public final class NetworkLatenciesSerializer implements Serializer<NetworkLatencies> {

	private static final int VERSION = 0;

	@Override
	public NetworkLatencies read(ResourceReader in) throws IOException {
		in.readVersion(VERSION);
		// The twelve reads are grouped four per line to mirror the three groups in write. Because
		// every value is a long, a reordering on either side would not fail and would simply
		// misassign values.
		return new NetworkLatencies(in.readInt64(),in.readInt64(),in.readInt64(),in.readInt64(),
				                    in.readInt64(),in.readInt64(),in.readInt64(),in.readInt64(),
				                    in.readInt64(),in.readInt64(),in.readInt64(),in.readInt64());
	}
	
	@Override
	public void write(NetworkLatencies toWrite, ResourceWriter out) throws IOException {
		out.writeVersion(VERSION);  
        // Keeping both sum and count lets a reader derive an average, such as sum 300 over count 3
        // giving 100, without storing it.
        out.writeInt64(toWrite.getMinReadWriteLatency());
		out.writeInt64(toWrite.getMaxReadWriteLatency());
		out.writeInt64(toWrite.getReadWriteLatencySum());
		out.writeInt64(toWrite.getReadWriteLatencyCount());
		// The write-read group follows the read-write group and precedes the default group, and
		// read depends on exactly this order.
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
