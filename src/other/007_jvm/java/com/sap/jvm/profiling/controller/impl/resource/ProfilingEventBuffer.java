package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.util.thread.RunWaiter;
import com.sap.jvm.profiling.util.thread.ThreadRunner;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.io.UTFDataFormatException;
import java.util.LinkedList;

/**
 * The event buffer used for writing profiling event data to raw streams using background writer threads.
 */
public final class ProfilingEventBuffer {

  /** The size of the internal buffers. */
  public static final int                               BUFFER_SIZE              = 1024 * 1024;

  /** The maximum size of a package. */
  public static final int                               MAX_PACKET_SIZE          = (1 << 16) - 1;

  /**
   * There are five raw buffers: one is filled while up to four are held by outstanding runnables.
   * The rotation modulo this count plus one relies on that limit.
   */
  public static final int               NR_OF_PARALLEL_DEFLATE_THREADS           = 4;

  /**
   * As an int this is 0xFFFF8000; OR-ing it into a tag sets bit 15, and the char cast in
   * finalizePacket keeps only the low 16 bits. For example, tag 7 is written as 0x8007. Tags must
   * therefore stay below 32768.
   */
  private static final int                              CONTINUED_PACKET_BIT     = -32768;

  /** The size of a chunk header. */
  private static final short                            CHUNK_HEADER_SIZE        = 17;

  /** The raw data internal buffer. */
  private byte[][]                                      rawData;

  private int                                           rawDataIndex;

  /** The position of the current package. */
  private int                                           packetStart;

  /** The current write position in the buffer. */
  private int                                           currentIndex;

  /** The type of the currently open packet or 0. */
  private int                                           activePacketType;

  /** The number of packages in the current raw buffer. */
  private int                                           nrOfPackets;

  /** If we have to write the thread info directly after the chunk header. */
  private boolean                                       writeThreadInfo;

  /** The size of the current chunk header. */
  private int                                           currentChunkHeaderLength;

  /** The profiling session used for an event buffer. */
  private ProfilingSession                              session;

  /** The buffer that takes the thread info during dumping. */
  private int                                           threadInfoBufferIndex;

  private ByteArrayWriterDestination[]                  threadInfoWriter;

  /** The runnables for writing the buffers to disk. */
  private LinkedList<EventBufferWriterRunnable>         runnables;

  /** The current waiters for the runnables. */
  private LinkedList<RunWaiter<Void>>                   waiters;

  /** The output stream for the event file. */
  private PacketWriterDestination                       writer;

  /** If this buffer is closed or not. */
  private boolean                                       closed;

  /**
   * Constructor.
   * 
   * @param writer the output stream
   * @param session the profiling session used for the event buffer
   * @param writeThreadInfo if the thread info has to be written
   * @throws IOException if an I/O error occurred
   */
  public ProfilingEventBuffer(PacketWriterDestination writer, ProfilingSession session, boolean writeThreadInfo) throws IOException {
    // Remember the session
    this.session = session;
    // Remember the 'output' stream
    this.writer = writer;
    // Remember if we have to write thread information with next chunk
    this.writeThreadInfo = writeThreadInfo;
    // Initialize the buffer that takes the raw data
    this.rawData = new byte[NR_OF_PARALLEL_DEFLATE_THREADS + 1][];
    // Five 1 MiB buffers are allocated up front, 5242880 bytes in total.
    this.rawDataIndex = 0;
    for (int i = 0; i < rawData.length; i++) {
      this.rawData[i] = new byte[BUFFER_SIZE];
    }
    // Initialize the buffer that takes the thread info information
    if (writeThreadInfo) {
      // There is one thread info buffer per raw buffer, rotated in step with rawDataIndex.
      this.threadInfoWriter = new ByteArrayWriterDestination[NR_OF_PARALLEL_DEFLATE_THREADS + 1];
      this.threadInfoBufferIndex = 0;
      for (int i = 0; i < threadInfoWriter.length; i++) {
        this.threadInfoWriter[i] = new ByteArrayWriterDestination();
      }
    }
    // This sets currentChunkHeaderLength for the first chunk. Thread info goes into its own
    // buffer, so currentIndex stays 0.
    writeThreadInfo();
    // Initialize the runnables and the corresponding waiters
    runnables = new LinkedList<EventBufferWriterRunnable>();
    waiters = new LinkedList<RunWaiter<Void>>();
    // Set closed flag
    closed = false;
  }

  /**
   * Callback. Has to be called before a new packet is started.
   * 
   * @throws IOException if an I/O error occurred during the process
   */
  public void beforeNewPacket() throws IOException {
    assert activePacketType == 0;
    // Dump early if a maximum-size packet could overrun the 1 MiB buffer, i.e. once packetStart is
    // 983041 or more. Write paths never exceed MAX_PACKET_SIZE per packet, so no write goes past
    // the array end.
    if (packetStart + MAX_PACKET_SIZE >= rawData[rawDataIndex].length) {
      dump(false);
    }
    // After a possible dump no partial packet is pending.
    assert packetStart == currentIndex;
  }

  /**
   * Callback. Has to be called when a new packet is initialized. In a debug VM, some assertions can be fired if
   * inconsistencies are detected. The call has to be balanced with a call to finalizePacket.
   * 
   * @param type the type of the packet
   * @throws IOException if an I/O error occurred during the process
   */
  public void initializePacket(int type) throws IOException {
    assert activePacketType == 0;
    if (packetStart + MAX_PACKET_SIZE >= rawData[rawDataIndex].length) {
      dump(false);
    }
    assert packetStart == currentIndex;
    // The type and size of the packet have to be written when finalizing the packet.
    // Reserve 4 bytes now.
    currentIndex += 4;
    // Remember the packet type.
    activePacketType = type;
    // We have a new packet.
    ++nrOfPackets;
  }

  /**
   * Callback. Has to be called after a packet is filled with it's content. Call this when a packet is filled with it's
   * content.
   * 
   * @throws IOException if an I/O error occurred during the process
   */
  public void finalizePacket() throws IOException {
    // Requires a packet opened by initializePacket.
    assert activePacketType > 0;
    finalizePacket(activePacketType);
    activePacketType = 0;
  }

  /**
   * Dumps the current buffer to disk.
   * 
   * @param waitForWriter if we do not want to immediately return but wait for the completion of the internal thread
   * @throws IOException if an I/O error occurred during dumping
   */
  public void dump(boolean waitForWriter) throws IOException {
    // Public dumps always start a new chunk afterwards.
    dump(true, waitForWriter, false);
  }

  /**
   * Closes the event buffer.
   * 
   * @throws IOException if an I/O error occurred
   */
  public void close() throws IOException {
    // Closing twice is not allowed.
    assert !closed;
    // First dump the tail
    dump(false, false, true);
    // Now wait for the last waiter
    if (!waiters.isEmpty() && !waiters.getLast().waitOnFinish()) {
      // Only the newest waiter is awaited. A failure is only traced, and the writer is still
      // closed.
      Trace.error("Error during joining event buffer writer thread.", waiters.getLast().getThrowable());
    }
    // Now close the writer to finish the file
    writer.close();
    closed = true;
  }

  /**
   * Write a single byte into the internal buffer.
   * 
   * @param value the value to write
   * @throws IOException if an I/O error occurred during dumping
   */
  public void writeInt8(int value) throws IOException {
    // With 0 bytes left, the current packet is closed as continued and reopened under the same tag
    // before writing.
    if (getMaxBytesLeftInPacket() < 1) {
      continuePacket();
    }
    writeInt8(rawData[rawDataIndex], currentIndex, value);
    ++currentIndex;
  }

  /**
   * Write a short into the buffer.
   * 
   * @param value the value to write
   * @throws IOException if an I/O error occurred during dumping
   */
  public void writeInt16(short value) throws IOException {
    // With fewer than 2 bytes left, the value is split: its first byte ends this packet and the
    // rest opens a continued packet.
    if (getMaxBytesLeftInPacket() < 2) {
      byte[] tmp = new byte[2];
      writeInt16(tmp, 0, value);
      writeBytesAndInc(tmp);
    } else {
      writeInt16(rawData[rawDataIndex], currentIndex, value);
      currentIndex += 2;
    }
  }

  /**
   * Write an unsigned short into the buffer.
   * 
   * @param value the value to write
   * @throws IOException if an I/O error occurred during dumping
   */
  public void writeUint16(char value) throws IOException {
    if (getMaxBytesLeftInPacket() < 2) {
      byte[] tmp = new byte[2];
      writeUint16(tmp, 0, value);
      writeBytesAndInc(tmp);
    } else {
      writeUint16(rawData[rawDataIndex], currentIndex, value);
      currentIndex += 2;
    }
  }

  /**
   * Write 4 integer bytes into the buffer.
   * 
   * @param value the value to write
   * @throws IOException if an I/O error occurred during dumping
   */
  public void writeInt32(int value) throws IOException {
    if (getMaxBytesLeftInPacket() < 4) {
      byte[] data = new byte[4];
      writeInt32(data, 0, value);
      writeBytesAndInc(data);
    } else {
      writeInt32(rawData[rawDataIndex], currentIndex, value);
      currentIndex += 4;
    }
  }

  /**
   * Write 8 long bytes into the buffer.
   * 
   * @param value the value to write
   * @throws IOException if an I/O error occurred during dumping
   */
  public void writeInt64(long value) throws IOException {
    if (getMaxBytesLeftInPacket() < 8) {
      byte[] tmp = new byte[8];
      writeInt64(tmp, 0, value);
      writeBytesAndInc(tmp);
    } else {
      writeInt64(rawData[rawDataIndex], currentIndex, value);
      currentIndex += 8;
    }
  }

  /**
   * Write a float into the buffer.
   * 
   * @param value the value to write
   * @throws IOException if an I/O error occurred during dumping
   */
  public void writeFloat(float value) throws IOException {
    // floatToIntBits collapses all NaN values to one bit pattern.
    writeInt32(Float.floatToIntBits(value));
  }

  /**
   * Write a double into the buffer.
   * 
   * @param value the value to write
   * @throws IOException if an I/O error occurred during dumping
   */
  public void writeDouble(double value) throws IOException {
    writeInt64(Double.doubleToLongBits(value));
  }

  /**
   * Writes the given string in modified UTF-8 format, preceded by the two-byte length of the encoded bytes.
   * 
   * @param value the string to be written
   * @throws IOException if an I/O error occurred during dumping
   */
  public void writeString(String value) throws IOException {
    int strlen = value.length();
    int utflen = 0;
    int count = 0;
    /* use charAt instead of copying String to char array */
    for (int i = 0; i < strlen; i++) {
      int c = value.charAt(i);
      // Char 0 falls outside this range and takes two bytes, as in modified UTF-8. Surrogates take
      // 3 bytes each.
      if ((c >= 0x0001) && (c <= 0x007F)) {
        utflen++;
      } else if (c > 0x07FF) {
        utflen += 3;
      } else {
        utflen += 2;
      }
    }
    
    // The length prefix is two bytes, so more than 65535 encoded bytes cannot be represented.
    if (utflen > 65535){
      throw new UTFDataFormatException(
                                       "encoded string too long: " + utflen + " bytes");
    }
    byte[] bytearr = new byte[utflen + 2];
    bytearr[count++] = (byte)((utflen >>> 8) & 0xFF);
    bytearr[count++] = (byte)((utflen >>> 0) & 0xFF);
    int i = 0;
    // Leading ASCII characters are copied one byte each until the first other char.
    for (i = 0; i<strlen; i++) {
      int c = value.charAt(i);
      if (!((c >= 0x0001) && (c <= 0x007F))) {
        break;
      }
      bytearr[count++] = (byte)c;
    }
    for (; i<strlen; i++){
      int c = value.charAt(i);
      if ((c >= 0x0001) && (c <= 0x007F)) {
        bytearr[count++] = (byte)c;
      } else if (c > 0x07FF) {
        bytearr[count++] = (byte)(0xE0 | ((c >> 12) & 0x0F));
        bytearr[count++] = (byte)(0x80 | ((c >> 6) & 0x3F));
        bytearr[count++] = (byte)(0x80 | ((c >> 0) & 0x3F));
      } else {
          // For example, 'é' (0xE9) becomes 0xC3 0xA9.
          bytearr[count++] = (byte)(0xC0 | ((c >> 6) & 0x1F));
          bytearr[count++] = (byte)(0x80 | ((c >> 0) & 0x3F));
      }
    }
    // The length prefix and the body go through one call and may be split across continued
    // packets. "a" yields 3 bytes: 0x00 0x01 0x61.
    writeBytes(bytearr);
  }

  /**
   * Write a well formed UTF data.
   * @param value the data to be written
   * @throws IOException if an I/O error occurred during dumping
   */
  public void writeUTF(byte[] value) throws IOException {
    // A cast to char truncates lengths above 65535. For example, 65536 becomes 0, so the mismatch
    // is detected.
    char len = (char)value.length;
    if (len != value.length) {
      throw new UTFDataFormatException("UTF string too long: " + value.length + " bytes");
    }
    writeUint16(len);
    writeBytes(value);
  }

  /**
   * Write a well formed UTF data.
   * @param value the data to be written
   * @param offset the offset of the data
   * @param length the length of the data
   * @throws IOException if an I/O error occurred during dumping
   */
  public void writeUTF(byte[] value, int offset, int length) throws IOException {
    // The same truncation check applies to the explicit length.
    char len = (char)length;
    if (len != length) {
      throw new UTFDataFormatException("UTF string too long: " + length + " bytes");
    }
    writeUint16(len);
    writeBytesAndInc(value, offset, length);
  }

  /**
   * Writes the value into the buffer.
   *
   * @param bytes the value
   * @throws IOException if an I/O error occurred during dumping
   */
  public void writeBytes(byte[] bytes) throws IOException {
    writeBytesAndInc(bytes);
  }

  /**
   * Writes the value into the buffer.
   *
   * @param bytes the value
   * @param offset the offset of the data
   * @param length the length of the data
   * @throws IOException if an I/O error occurred during dumping
   */
  public void writeBytes(byte[] bytes, int offset, int length) throws IOException {
    writeBytesAndInc(bytes, offset, length);
  }

  /**
   * Dumps the internal buffer to disk.
   * 
   * @param startNewChunk if we have to start a new chunk after this one
   * @param waitForWriter if we want to wait until the run method of the internal runnable finished
   * @param onClose if this is called due to closing the file
   * @throws IOException if an I/O error occurred during dumping
   */
  @SuppressWarnings("unchecked")
  private void dump(boolean startNewChunk, boolean waitForWriter, boolean onClose) throws IOException {
    // An empty buffer is skipped, except on close, where a final chunk is handed to a writer even
    // with 0 bytes.
    if (!onClose && currentIndex == 0) {
      return;
    }
    // Use a new runnable or a recycled one?
    EventBufferWriterRunnable toUse = null;
    // At most four writer runnables are outstanding. When four exist, block on the oldest and
    // reuse it. If it failed, the error is traced and an IOException ends the dump before any
    // state changes.
    if (runnables.size() >= NR_OF_PARALLEL_DEFLATE_THREADS) {
      if (!waiters.getFirst().waitOnFinish()) {
        Trace.error("Error during dumping event info to file.", waiters.getFirst().getThrowable());
        throw new IOException();
      }
      toUse = runnables.getFirst();
      runnables.removeFirst();
      waiters.removeFirst();
    } else {
      toUse = new EventBufferWriterRunnable(writer);
    }
    // Get the latest waiter
    RunWaiter<Void> lastWaiter = waiters.isEmpty() ? null : waiters.getLast();
    // Set the data for the next chunk
    toUse.setNewChunkData(currentChunkHeaderLength, nrOfPackets, writeThreadInfo,
                          writeThreadInfo ? threadInfoWriter[threadInfoBufferIndex].getData() : null,
                          writeThreadInfo ? threadInfoWriter[threadInfoBufferIndex].getLength() : 0, rawData[rawDataIndex],
                          currentIndex, lastWaiter);
    // Immediately start runnable
    lastWaiter = new ThreadRunner<Void>().run(toUse);
    // Remember the runnable
    runnables.addLast(toUse);
    // Remember the waiter
    waiters.addLast(lastWaiter);
    // Now if we have to wait, do it
    if (waitForWriter && !lastWaiter.waitOnFinish()) {
      Trace.error("Error during dumping event info to file.", lastWaiter.getThrowable());
      throw new IOException();
    }
    // Reinitialize data fields
    this.nrOfPackets = 0;
    this.currentIndex = 0;
    this.packetStart = 0;
    // Now switch to next 'thread info buffer'
    threadInfoBufferIndex = (threadInfoBufferIndex + 1) % (NR_OF_PARALLEL_DEFLATE_THREADS + 1);
    // Now switch to next 'raw data buffer'
    rawDataIndex = (rawDataIndex + 1) % (NR_OF_PARALLEL_DEFLATE_THREADS + 1);
    // Reset the buffers that take the thread info
    if (writeThreadInfo) {
      // Clear the next thread info slot before refilling it. This happens on close as well, even
      // though no header is then written.
      threadInfoWriter[threadInfoBufferIndex].reset();
    }
    // On close no new chunk header is prepared, because nothing more will be written.
    if (startNewChunk) {
      // Write the default header bytes
      writeThreadInfo();
    }
  }

  /**
   * Writes the current packet header.
   * 
   * @param tag the tag to write.
   * @throws IOException if an I/O error occurred during the process
   */
  private void finalizePacket(int tag) throws IOException {
    // Compute the final packet size.
    short size = (short) (currentIndex - packetStart);
    // Remember the current position.
    int tmpCurrentIndex = currentIndex;
    // Write the packet tag and size into the internal buffer.
    currentIndex = packetStart;
    // Rewinding currentIndex to packetStart makes getMaxBytesLeftInPacket report 65535, so these
    // two header writes never trigger a continuation.
    writeUint16((char) tag);
    writeInt16(size);
    // Set the new current index and the new packet start
    currentIndex = tmpCurrentIndex;
    packetStart = currentIndex;
    // Also, the current packet type gets reset
    activePacketType = 0;
  }

  /**
   * Writes the thread info data to the internal buffer.
   * 
   * @throws IOException if an I/O error occurred during the process
   */
  private void writeThreadInfo() throws IOException {
    if (writeThreadInfo) {
      ResourceWriterImpl packetWriter = new ResourceWriterImpl(threadInfoWriter[threadInfoBufferIndex], session, false);
      session.writeThreadInfo(packetWriter);
      packetWriter.close();
      // The header length is the serialized thread info plus the fixed 17 bytes; 120 bytes of
      // thread info give 137.
      currentChunkHeaderLength = threadInfoWriter[threadInfoBufferIndex].getLength() + CHUNK_HEADER_SIZE;
    } else {
      currentChunkHeaderLength = CHUNK_HEADER_SIZE;
    }
  }

  /**
   * Returns the maximal number of bytes we can write into the current packet before it has to be continued.
   * 
   * @return the maximal number of bytes that can be written to the current packet without continuing it
   */
  private int getMaxBytesLeftInPacket() {
    // This counts from packetStart, so the 4 reserved header bytes are included. A packet
    // therefore carries at most 65531 payload bytes.
    return MAX_PACKET_SIZE - (currentIndex - packetStart);
  }

  /**
   * Writes bytes into the internal buffer.
   * 
   * @param data the bytes to write
   * @throws IOException if an I/O error occurred during the process
   */
  private void writeBytesAndInc(byte[] data) throws IOException {
    int leftInBuffer = getMaxBytesLeftInPacket();
    if (leftInBuffer >= data.length) {
      // We can simply write all bytes into the current packet
      for (int i = 0; i < data.length; ++i) {
        rawData[rawDataIndex][currentIndex + i] = data[i];
      }
      currentIndex += data.length;
    } else {
      // We have to write a part of the bytes to the current packet
      for (int i = 0; i < leftInBuffer; ++i) {
        rawData[rawDataIndex][currentIndex + i] = data[i];
      }
      currentIndex += leftInBuffer;
      // Now continue the packet
      continuePacket();
      // After continuing, the new packet has 65531 free bytes. The data must not be longer than
      // leftInBuffer plus 65531, because only one split is made.
      assert getMaxBytesLeftInPacket() >= data.length - leftInBuffer;
      // Write remaining bytes to the buffer
      for (int i = leftInBuffer; i < data.length; ++i) {
        // The offset subtracts leftInBuffer because currentIndex already points past the new
        // packet's reserved header.
        rawData[rawDataIndex][currentIndex + i - leftInBuffer] = data[i];
      }
      currentIndex += data.length - leftInBuffer;
    }
  }

  /**
   * Writes bytes into the internal buffer.
   * @param data the bytes to write
   * @param offset the offset of the data
   * @param length the length of the data
   * @throws IOException if an I/O error occurred during the process
   */
  private void writeBytesAndInc(byte[] data, int offset, int length) throws IOException {
    int leftInBuffer = getMaxBytesLeftInPacket();
    if (leftInBuffer >= length) {
      // We can simply write all bytes into the current packet
      for (int i = 0; i < length; ++i) {
        rawData[rawDataIndex][currentIndex + i] = data[i + offset];
      }
      currentIndex += length;
    } else {
      // We have to write a part of the bytes to the current packet
      for (int i = 0; i < leftInBuffer; ++i) {
        rawData[rawDataIndex][currentIndex + i] = data[i + offset];
      }
      currentIndex += leftInBuffer;
      // Now continue the packet
      continuePacket();
      assert getMaxBytesLeftInPacket() >= length - leftInBuffer;
      // Write remaining bytes to the buffer
      for (int i = leftInBuffer; i < length; ++i) {
        rawData[rawDataIndex][currentIndex + i - leftInBuffer] = data[i + offset];
      }
      currentIndex += length - leftInBuffer;
    }
  }

  /**
   * Continues the current packet in a new package if necessary.
   * 
   * @throws IOException if an I/O error occurred during the process
   */
  private void continuePacket() throws IOException {
    // Store the current package tag
    int tag = activePacketType;
    // We never continue a 'continued packet'
    assert tag < 32768;
    // We have to be at the end of the package.
    assert getMaxBytesLeftInPacket() == 0;
    // Finalize the current package and set the CONTINUED_PACKET_BIT
    finalizePacket(tag | CONTINUED_PACKET_BIT);
    // Initialize a new packet with the old tag
    initializePacket(tag);
  }

  /**
   * Write the lowest 8 bit of the value into the data at offset.
   * 
   * @param data the data where we write to
   * @param offset the offset at which we write
   * @param value the value to write
   */
  private static void writeInt8(byte data[], int offset, int value) {
    data[offset] = (byte) value;
  }

  /**
   * Write a short into data at the given offset.
   * 
   * @param data the data where we write to
   * @param offset the offset at which we write
   * @param value the value to write
   */
  private static void writeInt16(byte[] data, int offset, short value) {
    // Big-endian: high byte first.
    data[offset] = (byte) ((value >>> 8) & 0xFF);
    data[offset + 1] = (byte) ((value >>> 0) & 0xFF);
  }

  /**
   * Write an unsigned short into data at the given offset.
   * 
   * @param data the data where we write to
   * @param offset the offset at which we write
   * @param value the value to write
   */
  private static void writeUint16(byte[] data, int offset, char value) {
    data[offset] = (byte) ((value >>> 8) & 0xFF);
    data[offset + 1] = (byte) ((value >>> 0) & 0xFF);
  }

  /**
   * Write the 4 lower bytes of value into data at the given offset.
   * 
   * @param data the data where we write to
   * @param offset the offset at which we write
   * @param value the value to write
   */
  private static void writeInt32(byte[] data, int offset, int value) {
    data[offset] = (byte) ((value >>> 24) & 0xFF);
    data[offset + 1] = (byte) ((value >>> 16) & 0xFF);
    data[offset + 2] = (byte) ((value >>> 8) & 0xFF);
    data[offset + 3] = (byte) ((value >>> 0) & 0xFF);
  }

  /**
   * Write value into data at the given offset.
   * 
   * @param data the data where we write to
   * @param offset the offset at which we write
   * @param value the value to write
   */
  private static void writeInt64(byte[] data, int offset, long value) {
    // The byte cast keeps the low 8 bits, so no mask is needed here. The order is big-endian.
    data[offset] = (byte) (value >>> 56);
    data[offset + 1] = (byte) (value >>> 48);
    data[offset + 2] = (byte) (value >>> 40);
    data[offset + 3] = (byte) (value >>> 32);
    data[offset + 4] = (byte) (value >>> 24);
    data[offset + 5] = (byte) (value >>> 16);
    data[offset + 6] = (byte) (value >>> 8);
    data[offset + 7] = (byte) (value >>> 0);
  }

}
