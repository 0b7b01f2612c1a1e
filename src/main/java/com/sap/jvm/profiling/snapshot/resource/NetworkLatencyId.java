/*
 * Immutable key of an id and a timestamp, equal only when both match. The reader constructor reads
 * id then timestamp, the order write produces, so the two must change together.
 */
package com.sap.jvm.profiling.snapshot.resource;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class NetworkLatencyId {

	private final long id;
	private final long timestamp;
	
	public NetworkLatencyId(long id, long timestamp) {
		this.id = id;
		this.timestamp = timestamp;
	}
	
	public NetworkLatencyId(ResourceReader reader) throws IOException {
		this.id = reader.readInt64();
		this.timestamp = reader.readInt64();
	}
	
	public long getId() {
		return id;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	/**
	 * Folds each long's halves with XOR and then XORs the two results; swapping id and timestamp
	 * gives the same hash, but equals still tells such keys apart.
	 */
	@Override
	public int hashCode() {
		return (int)(id >> 32 ^ id) ^ (int)(timestamp >> 32 ^ timestamp);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof NetworkLatencyId) {
			NetworkLatencyId other = (NetworkLatencyId)obj;
			return this.id == other.id && this.timestamp == other.timestamp;
		} else {
			return false;
		}
	}
	
	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt64(id);
		writer.writeInt64(timestamp);
	}
	
}
