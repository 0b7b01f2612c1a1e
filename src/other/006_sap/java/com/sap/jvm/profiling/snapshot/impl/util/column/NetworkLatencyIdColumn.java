/*
 * Holds NetworkLatencyId objects in a plain array and serializes them as a version tag, an int32
 * count and then each id in order. fromList or read replaces the whole array, and get returns the
 * stored object by index.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.resource.NetworkLatencyId;

import java.io.IOException;
import java.util.List;

public class NetworkLatencyIdColumn implements SerializableColumn<NetworkLatencyId> {
	private static final int VERSION = 0;
	
	/**
	 * Starts as an empty array, so size returns 0 and write emits a count of 0 before any fromList
	 * or read.
	 */
	private NetworkLatencyId[] networkLatencyIds = new NetworkLatencyId[0];
	

	@Override
	public void fromList(List<NetworkLatencyId> latencyIds) {
		networkLatencyIds = latencyIds.toArray(new NetworkLatencyId[latencyIds.size()]);
	}

	@Override
	public NetworkLatencyId get(int row) {
		return networkLatencyIds[row];
	}

	@Override
	public void read(ResourceReader in, ProgressReporter progressReporter) throws IOException {
		in.readVersion(VERSION);
		// The count read here sizes the array, so it must match the number of ids written after
		// it.
		networkLatencyIds = new NetworkLatencyId[in.readInt32()];
		for(int i = 0; i < networkLatencyIds.length; ++i) {
			// One progress step per row, which agrees with getWork returning the row count.
			progressReporter.reportNextOrThrow();
			networkLatencyIds[i] = new NetworkLatencyId(in);
		}
	}

	@Override
	public int size() {
		return networkLatencyIds.length;
	}

	@Override
	public void write(ResourceWriter out, ProgressReporter progressReporter) throws IOException {
		out.writeVersion(VERSION);
		out.writeInt32(networkLatencyIds.length);
		for(NetworkLatencyId id : networkLatencyIds) {
			progressReporter.reportNextOrThrow();
			id.write(out);
		}
	}

	@Override
	public long getWork(int nrOfRows) {
		return nrOfRows;
	}

}
