/*
 * Holds a packet-number range and a timestamp range that limit which frames a snapshot creates,
 * all four as 64-bit values. The reader constructor and write handle them in the same order: start
 * and end timestamp, then start and end packet. That order is the serialized format.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.SnapshotDefiningElement;

import java.io.IOException;

/**
 * Sets the range for packet numbers in which displayable frames will be created.
 *
 */
public class NarrowSnapshotByPacketNr implements SnapshotDefiningElement {

	private final long startPacket, endPacket;
    private final long startTimestamp, endTimestamp;
    private static final String TAG = "narrow snapshot by packets numbers";

    /**
     * All four bounds are zero, giving [0:0] for both packets and time.
     */
    public NarrowSnapshotByPacketNr() {
        this(0,0,0,0);
    }

    public NarrowSnapshotByPacketNr(long startTimestamp, long endTimestamp, long startPackets, long endPackets) {
    	this.startTimestamp = startTimestamp;
    	this.endTimestamp = endTimestamp;
    	this.startPacket = startPackets;
    	this.endPacket = endPackets;
    }

    public NarrowSnapshotByPacketNr(ResourceReader reader) throws IOException {
    	startTimestamp = reader.readInt64();
    	endTimestamp = reader.readInt64();
    	startPacket = reader.readInt64();    	
    	endPacket = reader.readInt64();
    }

    /** {@inheritDoc} */
	public boolean equals(Object other) {
		// Only the packet bounds are compared, so elements that differ just in their timestamps
		// are equal; hashCode likewise uses only the packets.
		if (other instanceof NarrowSnapshotByPacketNr) {
			NarrowSnapshotByPacketNr snapshotByPacketNr = (NarrowSnapshotByPacketNr) other;
			return (this.startPacket == snapshotByPacketNr.startPacket &&
					this.endPacket == snapshotByPacketNr.endPacket);
		} else {
			return false;
		}
    }

    /** {@inheritDoc} */
	public int hashCode() {
    	// Hashes each bound as a Long and XORs the two, so a range [5:5] hashes to 5 ^ 5 = 0.
    	return new Long(this.startPacket).hashCode() ^
    			new Long(this.endPacket).hashCode();
    }

    /** {@inheritDoc} */
	public String toString() {
    	return "narrow snapshot to range [" + this.startPacket + ":" + this.endPacket + "] " +
    			"for time [" + this.startTimestamp + ":" + this.endTimestamp + "]";
    }

    /** {@inheritDoc} */
	public void write(ResourceWriter writer) throws IOException {
    	writer.writeInt64(this.startTimestamp);
    	writer.writeInt64(this.endTimestamp);
    	writer.writeInt64(this.startPacket);
    	writer.writeInt64(this.endPacket);
    }

    public long getStartTimestamp() {
    	return this.startTimestamp;
    }

    public long getEndTimestamp() {
    	return this.endTimestamp;
    }

    public long getStartPacket() {
        return this.startPacket;
    }

    public long getEndPacket() {
        return this.endPacket;
    }

    /** {@inheritDoc} */
	public String getTag() {
    	return TAG;
    }
}
