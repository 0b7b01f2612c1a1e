/*
 * Holds a packet-number range together with the time span it covers. The four longs are written
 * and read in the same order: start time, end time, start packet, end packet. Only the packet
 * range takes part in equals and hashCode.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class NarrowSnapshotByPacketNr implements ResourceNameElement {
	
	/**
	 * Timestamps come before packet numbers in the parameter list, and nothing checks that start
	 * is not after end.
	 */
	public NarrowSnapshotByPacketNr(long startTimestamp, long endTimestamp, long startPackets, long endPackets) {
		this.startTimestamp = startTimestamp;
		this.endTimestamp = endTimestamp;
		this.startPacket = startPackets;
		this.endPacket = endPackets;
	}
	
	public NarrowSnapshotByPacketNr(ResourceReader reader) throws IOException {
		this.startTimestamp = reader.readInt64();
		this.endTimestamp = reader.readInt64();
		this.startPacket = reader.readInt64();
		this.endPacket = reader.readInt64();
	}

	/**
	 * Timestamps are ignored, so two ranges that cover the same packets at different times are
	 * equal.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof NarrowSnapshotByPacketNr) {
			NarrowSnapshotByPacketNr other = (NarrowSnapshotByPacketNr) obj;
			return this.startPacket == other.startPacket && this.endPacket == other.endPacket;
		} else
			return false;
	}
	
	/**
	 * XOR of the two Long hashes: startPacket 5 and endPacket 5 give 5 ^ 5 = 0, and the ranges
	 * [1:2] and [2:1] share a hash.
	 */
	public int hashCode() {
		return new Long(startPacket).hashCode() ^ new Long(endPacket).hashCode();
	}
	
	public String toString() {
		return "narrow snapshot to range [" + startPacket + ":" + endPacket + "] for time [" + startTimestamp + ":" + endTimestamp + "]";  
	}
	
	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt64(startTimestamp);
		writer.writeInt64(endTimestamp);
		writer.writeInt64(startPacket);
		writer.writeInt64(endPacket);
	}
	
	public long getStartTimestamp() { return startTimestamp; }
	public long getEndTimestamp() { return endTimestamp; }
	public long getStartPacket() { return startPacket; }
	public long getEndPacket() { return endPacket; }
	
	private final long startPacket;
	private final long endPacket;
	private final long startTimestamp;
	private final long endTimestamp;
	
	private static final String TAG = "narrow snapshot by packets numbers";
	public String getTag() { return TAG; }
}
