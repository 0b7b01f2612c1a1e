package com.sap.jvm.profiling.resource;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.util.persistence.ContinuedPacketReader;

import java.io.EOFException;
import java.io.IOException;

/**
 * Abstract implementation of packet resource reader.
 * The packets are read from a corresponding packet reader.
 */
public abstract class AbstractPacketResourceReader extends AbstractResourceReader implements PacketResourceReader {

  protected ContinuedPacketReader packetReader;
  
  protected long nrOfPacketsToRead;
  protected long nrOfReadPackets;
  
  private int type;
  private ContinuedPacketReader.BinaryPacket packet;
  
  /**
   * Creates a new packet resource reader for the given profiling session.
   * @param session the corresponding profiling session
   */
  protected AbstractPacketResourceReader(ProfilingSession session) {
    // Long.MAX_VALUE stands for "no limit"; nextPacket relies on exactly this value to decide
    // whether an early EOF is logged.
    this(session, Long.MAX_VALUE);
  }

  /**
   * Creates a new packet resource reader for the given profiling session
   * which stops at a limit of packets.
   * @param session the corresponding profiling session 
   * @param nrOfPacketsToRead the stop limit of packets to read
   */
  protected AbstractPacketResourceReader(ProfilingSession session, long nrOfPacketsToRead) {
    super(session);
    this.nrOfPacketsToRead = nrOfPacketsToRead;
  }

  /**
   * Sets the underlying packet reader.
   * @param packetReader the packet reader providing the packets
   */
  protected void setPacketReader(ContinuedPacketReader packetReader) {
    // The packet reader may be set only once; with assertions enabled a second call fails.
    assert this.packetReader == null;
    this.packetReader = packetReader;
  }

  /**
   * Reads the next packet type and keeps it as current one without consuming it.
   * Does not move read index on current packet.
   * @return type of next packet
   * @throws IOException if an I/O error occurs
   */
  public int nextPacketType() throws IOException {
    // Once the limit is reached, -1 is returned without touching the underlying reader.
    if (nrOfReadPackets >= nrOfPacketsToRead) {
      return -1;
    }
    return packetReader.readPacketType();
  }

  /**
   * Forwards the underlying original profiling data.
   * The method will return "true" if a new packet was successfully read.
   * If the stop limit of packets has already been reached or no further
   * packet could be read the method will return "false".
   * @return success of reading next packet
   * @throws IOException if an I/O error occurs
   */
  public boolean nextPacket() throws IOException {

    if (nrOfReadPackets >= nrOfPacketsToRead) {
      return false;
    }

    try {
      ContinuedPacketReader.BinaryPacket nextPacket = packetReader.readBinaryPacket();
      if (nextPacket == null) {
        return false;
      }
      // Counted only for a non-null packet, so a null read never uses up the limit.
      nrOfReadPackets++;
      setNextPacketData(nextPacket);

      return true;
    } catch (EOFException e) {
      // Without a limit, EOF is the normal end of data. With a limit, it means the data ended
      // before the expected number of packets.
      if (nrOfPacketsToRead != Long.MAX_VALUE) {
        Trace.error(e, "Unexpected EOF");
      }
      return false;
    }
  }

  /**
   * Returns the stop limit of packets.
   * @return stop limit of packets
   */
  @Override
  public long getNrOfPacketsToRead() {
    return nrOfPacketsToRead;
  }

  /**
   * Returns the total number of read packets.
   * @return total number of read packets
   */
  @Override
  public long getNrOfReadPackets() {
    return nrOfReadPackets;
  }
  
  /**
   * Returns the current packet type.
   * @return current packet type
   */
  @Override
  public int getType() {
    return type;
  }

  /**
   * Loads the next part of a continued packet. When no continuation is pending, the buffer is left
   * as it is.
   */
  @Override
  protected void ensureBytes(int nrOfBytes) throws EOFException {
    // At most 8 bytes may be requested, which is the overlap between parts that the index shift
    // below covers.
    assert nrOfBytes <= 8;
    
    if (packet == null) {
      return;
    }
    
    // move unread end of packet to beginning of new packet
    index -= (this.size - 8); 
    
    data = packet.nextData();
    this.size = packet.getSize();
    
    // After the last part the reference is dropped, so later calls return without loading
    // anything.
    if (!packet.isContinued()) {
      packet = null;
    }
  }

  /**
   * Makes the packet current. Reading starts at offset 8, so the first 8 bytes of the data are
   * never handed out by the reads.
   */
  private void setNextPacketData(ContinuedPacketReader.BinaryPacket binaryPacket) {
    type = binaryPacket.getType();
    this.size = binaryPacket.getSize();
    data = binaryPacket.getData();
    // The packet is kept only while more parts follow, for ensureBytes to fetch them.
    if (binaryPacket.isContinued()) {
      packet = binaryPacket;
    } else {
      packet = null;
    }
    
    index = 8;
  }

  @Override
  public void close() {
    // Requires setPacketReader to have been called; otherwise this throws NullPointerException.
    packetReader.close();
  }
}
