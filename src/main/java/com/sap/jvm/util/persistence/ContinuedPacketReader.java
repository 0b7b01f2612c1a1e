package com.sap.jvm.util.persistence;

import com.sap.jvm.tracing.Trace;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Reads continued packets from an InputStream and channels them to the
 * appropriate consumers. Continued packets make it possible to send entities
 * that are in size comparable to the trace size to the listener so that the
 * listener does not need to load the entire trace into memory.
 */
public final class ContinuedPacketReader {
  /**
   * Each header is two bytes of type followed by two bytes of size, both big-endian.
   */
  private static final int HEADER_SIZE = 4;
  private static final int OVERLAP_OVERHEAD = 4;
  /**
   * The top bit of the type marks a part that has more parts after it.
   */
  private static final int CONTINUED_PACKET_BIT = 0x8000;

  private java.io.InputStream inputStream;
  private final byte[] buffer = new byte[HEADER_SIZE];
  /**
   * Header bytes already read; these may be left over from the previous packet's surplus read.
   */
  private int nrOfValidBytes = 0;
  /**
   * Shared receive buffer, reused and grown by each read; packets that are kept for later get
   * their own copy.
   */
  private byte[] data = new byte[4096];
  private final ArrayList<BinaryPacket> queuedPackets;
  final boolean handleInterleavedPackets;
  private BinaryPacket activePacket;
  
  /**
   * This class represents one binary involved in continuation.
   * @matonic Invariant size <= getData().length;
   */
  public final class BinaryPacket {
    /**
     * Number of bytes at the beginning and end of the packet data that take part in the continuation
     * process and may be overwritten/need to be reinserted by the caller.
     */
    public static final int PACKET_OVERLAP = 2*(ContinuedPacketReader.OVERLAP_OVERHEAD);

    private int type;
    byte[] packetData;
    private int size;
    private boolean isContinued;

    /**
     * Generates a packet from the given data.
     * @param type The type of the packet, possibly with the continuation bit set.
     * @param size The length of this packet part plus the overlapping bytes
     * @param data The data containing PACKET_OVERLAP bytes at the beginning and
     * at the end that can be arbitrarily overwritten by the caller.
     */
    public BinaryPacket(final int type, final int size, final byte[] data) {
      isContinued = ((type & CONTINUED_PACKET_BIT) == CONTINUED_PACKET_BIT);
      this.type = type & ~CONTINUED_PACKET_BIT;
      this.packetData = data;
      this.size = size;
    }

    public int getType() {
      return type;
    }

    /** The length of this packet part plus the overlapping bytes. */
    public int getSize() {
      return size;
    }

    /**
     * The data containing PACKET_OVERLAP bytes at the beginning and
     * at the end that can be arbitrarily overwritten by the caller.
     */
    public byte[] getData() {
      return packetData;
    }

    public boolean isContinued() {
      return isContinued;
    }

    /**
     * Queued packets must not share the reader's buffer, which the next read overwrites.
     */
    void copyData() {
      this.packetData = this.packetData.clone();
    }

    /**
     * Returns a byte array containing the next chunk of data.
     * See {@link #getData} for the semantics of the returned array.
     */
    public byte[] nextData() throws EOFException {
      assert isContinued;
      BinaryPacket next;
      if(handleInterleavedPackets){
        next = getQueuedPacket(type);
        // The last PACKET_OVERLAP bytes of this part become the first bytes of the next part.
        System.arraycopy(this.packetData, this.size - PACKET_OVERLAP, next.packetData, 0, PACKET_OVERLAP);
        this.packetData = next.packetData;
      } else {
        // Copy the overlapping bytes to the beginning of the data
        System.arraycopy(this.packetData, this.size - PACKET_OVERLAP, this.packetData, 0, PACKET_OVERLAP);              
        try {
          next = readBinaryPacketImpl();
        } catch(IOException e) {
          Trace.warn(e, "Could not read packet");
          EOFException e2 = new EOFException();
          e2.initCause(e);
          throw e2;
        }
        assert next.getType() == this.type;
        // Without interleaving both parts live in the shared buffer; if it was grown, the overlap
        // is carried over into the new array.
        if(this.packetData != next.packetData) {
          System.arraycopy(this.packetData, 0, next.packetData, 0, PACKET_OVERLAP);
          this.packetData = next.packetData;
        }
      }
      this.size = next.size;
      this.isContinued = next.isContinued;
      
      return this.packetData;
    }
  }

  public ContinuedPacketReader(java.io.InputStream inputStream, boolean handleInterleavePackets) {
    this.inputStream = inputStream;
    this.handleInterleavedPackets = handleInterleavePackets;
    this.queuedPackets = handleInterleavePackets ? new ArrayList<BinaryPacket>() : null;
  }
  
  private int readHeader() throws IOException {
    // Once complete, the header stays in buffer until a packet body is read, so a second call
    // returns the same type without consuming input.
    while(nrOfValidBytes < HEADER_SIZE) {
        final int read = inputStream.read(buffer, nrOfValidBytes, HEADER_SIZE-nrOfValidBytes);
        if(read == -1) {
          return -1;
        } else {
          nrOfValidBytes += read;
        }
    }
    // Only the type is returned; readBinaryPacketImpl takes the size from buffer[2..3].
    return ((buffer[0]&0xFF)<<8) + (buffer[1]&0xFF);
  }
  
  /**
   * Reads the remaining parts of the active packet, if any.
   */
  private void consumeCurrentPacket() throws IOException {
    if(activePacket != null) {
      // Drains the remaining parts so that the stream is positioned at the next header.
      while(activePacket.isContinued()) {
        activePacket.nextData();
      }
      activePacket = null;
    }
  }
  
  /**
   * Reads the type of the next packet or -1 if no more packet is available. If 
   * this parser is configured to resolve interleaved packets, continued packets are queued.
   * This should not be invoked if somebody else took over the responsibility for an active packet.
   *  
   * @return The type (layer) of the next packet.
   * @throws IOException if an I/O error occurs.
   */
  public int readPacketType() throws IOException {
    consumeCurrentPacket();
    
    int type = readHeader();
    if(type == -1) return type;
    if(handleInterleavedPackets){
      // Continued parts are set aside, so the returned type belongs to a final part whose header
      // is still buffered for readBinaryPacket.
      while((type & CONTINUED_PACKET_BIT) == CONTINUED_PACKET_BIT) {
        queuePacket(readBinaryPacketImpl());
        type = readHeader();
      }
    }
    return type & ~CONTINUED_PACKET_BIT;
  }

  /**
   * Skips over all the continued packets and the regular packet following them.
   */
  public void skipContinuedPackets() throws IOException {
    consumeCurrentPacket();

    int type = readHeader();
    if(type == -1) return;
    while((type & CONTINUED_PACKET_BIT) == CONTINUED_PACKET_BIT) {
      readBinaryPacketImpl();
      type = readHeader();
    }
    // The final part after the continued ones is read and dropped as well.
    readBinaryPacketImpl();
  }

  /**
   * Returns a queued packet of the given type or null if no such packet is available.
   */
  BinaryPacket getQueuedPacket(int type) {
    // Returns the earliest queued packet of that type.
    Iterator<BinaryPacket> it = queuedPackets.iterator();
    while(it.hasNext()){
      BinaryPacket p = it.next();
      if(p.getType() == type) {
        it.remove();
        return p;
      }
    }
    return null;
  }

  private void queuePacket(final BinaryPacket toQueue){
    // Queueing is only allowed after a continued packet
    assert queuedPackets.size() == 0 || queuedPackets.get(queuedPackets.size() -1).isContinued(); 
    toQueue.copyData();
    queuedPackets.add(toQueue);
  }
  
  BinaryPacket readBinaryPacketImpl() throws IOException{
    final int type = readHeader();
    int size = ((buffer[2]&0xFF)<<8) + (buffer[3]&0xFF);
    
    // Room for the payload plus the leading overlap area.
    if(data.length < (size + BinaryPacket.PACKET_OVERLAP)) {
      data = new byte[size + BinaryPacket.PACKET_OVERLAP];
    }
    // The size field counts OVERLAP_OVERHEAD bytes beyond the payload. E.g. size 100 gives 96
    // payload bytes at data[8..104) and a packet size of 104.
    final int toRead = size - OVERLAP_OVERHEAD;
    if(toRead < 0) {
      throw new IOException("Found illegal packet size " + size);
    }
    
    // Asking for size bytes reads up to four bytes past the payload, and these may already be the
    // next header.
    int read = inputStream.read(this.data, OVERLAP_OVERHEAD*2, size);
    if(read < toRead) {
      // There was too few bytes available in the stream
      if(read <= 0) {
        // Must be eof
        assert read == -1;
        throw new EOFException("End of file reached");
      }
      // The next header has not been read yet.
      nrOfValidBytes = 0;
      // read the remaining bytes to fill the packet
      int off = OVERLAP_OVERHEAD*2 + read;
      int remToRead = toRead - read;
      do {
        read = inputStream.read(this.data, off, remToRead);
        if(read == -1) throw new EOFException("End of file reached");
        off += read;
        remToRead -= read;
      } while(remToRead > 0);
    } else {
      // The surplus bytes belong to the header of the next packet
      nrOfValidBytes = read - toRead;
      if(nrOfValidBytes > 0) {
        // E.g. with size 100 and 100 bytes read, the four surplus bytes at data[104..108) become
        // the next header.
        System.arraycopy(data, size + OVERLAP_OVERHEAD, buffer, 0, nrOfValidBytes);
      }
    }
    return new BinaryPacket(type, size + OVERLAP_OVERHEAD, data);
  }
  
  /**
   * Read a packet of data from the input stream or from queued data.
   *  
   * @return A binary packet
   * @throws IOException if an I/O error occurs.
   */
  public BinaryPacket readBinaryPacket() throws IOException, EOFException {
    consumeCurrentPacket();
    
    BinaryPacket result;
    if(!handleInterleavedPackets) {
      result = readBinaryPacketImpl();
      if(result.isContinued){
        activePacket = result;
      }
      return result;
    }
    
    while(true) {
      result = readBinaryPacketImpl();
      if(!result.isContinued()) {
        break;
      }
      queuePacket(result);
    }
    // An earlier queued part of the same type is handed out first, and the final part is queued
    // behind it so nextData delivers the parts in order.
    activePacket = getQueuedPacket(result.getType());
    if(activePacket != null) {
      // Queue what we just read
      queuePacket(result);
      return activePacket;
    } else {
      return result;
    }
  }

  /**
   * Closes the underlying stream
   */
  public void close() {
    try {
      inputStream.close();
    } catch (IOException e) {
      Trace.warn(e, "I/O Error during closing input stream.");
    }
  }
}
