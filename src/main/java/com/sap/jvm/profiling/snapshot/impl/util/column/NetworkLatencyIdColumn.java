/*
 * Holds a sequence of NetworkLatencyId values in a plain array, filled either from a list or from
 * a resource stream. The serialized form is a version marker, a 32-bit count, then each id written
 * by the id itself, with one progress step per element.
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
	 * Starts empty, so size() is 0 and write emits a zero count before any fromList or read call.
	 */
	private NetworkLatencyId[] networkLatencyIds = new NetworkLatencyId[0];

	@Override
	public void fromList(List<NetworkLatencyId> data) {
		networkLatencyIds = data.toArray(new NetworkLatencyId[data.size()]);
	}	
	
	@Override
	public NetworkLatencyId get(int index) {
		return networkLatencyIds[index];
	}

	@Override
	public void read(ResourceReader in, ProgressReporter reporter) throws IOException {
		in.readVersion(VERSION);
		networkLatencyIds = new NetworkLatencyId[in.readInt32()];
		for(int i = 0; i < networkLatencyIds.length; ++i) {
			// One progress step per element, matching the work of size that getWork reports.
			reporter.reportNextOrThrow();
			networkLatencyIds[i] = new NetworkLatencyId(in);
		}
	}

	@Override
	public int size() {
		return networkLatencyIds.length;
	}

	@Override
	public void write(ResourceWriter out, ProgressReporter reporter) throws IOException {
		out.writeVersion(VERSION);
		out.writeInt32(networkLatencyIds.length);
		for(NetworkLatencyId networkLatencyId : networkLatencyIds) {
			reporter.reportNextOrThrow();
			networkLatencyId.write(out);
		}
	}

	@Override
	public long getWork(int size) {
		// One unit of work per element, the same number of reportNextOrThrow calls that read and
		// write make.
		return size;
	}

}
