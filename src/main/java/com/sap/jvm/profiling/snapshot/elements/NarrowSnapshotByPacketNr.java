package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.SnapshotDefiningElement;

import java.io.IOException;

/**
 * Narrows a snapshot to a range of packets and the matching time range.
 *
 */
public class NarrowSnapshotByPacketNr implements SnapshotDefiningElement {
  private static final String TAG = "narrow snapshot by packets numbers";
  private final long startPacket;
  private final long endPacket;
  private final long startTimestamp;
  private final long endTimestamp;

  /**
   * Creates a packet narrowing with without restrictions.
   */
  public NarrowSnapshotByPacketNr() {
    this(0l, 0l, 0l, 0l);
  }

  /**
   * Creates a packet narrowing with the given time and packet range restrictions.
   *
   * @param startTimestamp
   *          the start timestamp
   * @param endTimestamp
   *          the end timestamp
   * @param startPackets
   *          the start packets
   * @param endPackets
   *          the end packets
   */
  public NarrowSnapshotByPacketNr(long startTimestamp, long endTimestamp, long startPackets, long endPackets) {
    this.startTimestamp = startTimestamp;
    this.endTimestamp = endTimestamp;
    this.startPacket = startPackets;
    this.endPacket = endPackets;
  }

  /**
   * Creates the element from the {@link ResourceReader}.
   *
   * @param reader
   *          the reader
   * @throws IOException
   *           if an I/O error occurs
   */
  public NarrowSnapshotByPacketNr(ResourceReader reader) throws IOException {
    this.startTimestamp = reader.readInt64();
    this.endTimestamp = reader.readInt64();
    this.startPacket = reader.readInt64();
    this.endPacket = reader.readInt64();
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof NarrowSnapshotByPacketNr) {
      NarrowSnapshotByPacketNr other = (NarrowSnapshotByPacketNr) obj;
      return this.startPacket == other.startPacket && this.endPacket == other.endPacket;
    }

    return false;
  }

  @Override
  public int hashCode() {
    return Long.valueOf(this.startPacket).hashCode() ^ Long.valueOf(this.endPacket).hashCode();
  }

  @Override
  public String toString() {
    return "narrow snapshot to range [" + this.startPacket + ":" + this.endPacket + "] for time [" + this.startTimestamp
        + ":" + this.endTimestamp + "]";
  }

  @Override
  public void write(ResourceWriter writer) throws IOException {
    writer.writeInt64(this.startTimestamp);
    writer.writeInt64(this.endTimestamp);
    writer.writeInt64(this.startPacket);
    writer.writeInt64(this.endPacket);
  }

  /**
   * Returns the start timestamp.
   *
   * @return the start timestamp
   */
  public long getStartTimestamp() {
    return this.startTimestamp;
  }

  /**
   * Returns the end timestamp.
   *
   * @return the end timestamp
   */
  public long getEndTimestamp() {
    return this.endTimestamp;
  }

  /**
   * Returns the start packet.
   *
   * @return the start packet
   */
  public long getStartPacket() {
    return this.startPacket;
  }

  /**
   * Returns the end packet.
   *
   * @return the end packet
   */
  public long getEndPacket() {
    return this.endPacket;
  }

  @Override
  public String getTag() {
    return TAG;
  }
}
