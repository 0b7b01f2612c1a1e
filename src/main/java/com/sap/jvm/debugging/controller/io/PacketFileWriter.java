/*
 * Takes debugging packets from a shared blocking queue on its own thread and appends each one to a
 * gzip-compressed file, with a header in front. The header holds an 8-byte timestamp, the packet's
 * type code and a size, and the bytes the packet writes about itself follow it. run() polls the
 * queue in 500 ms slices, so a stop() call, which only sets a volatile flag, is noticed within one
 * poll period. After that the loop closes the stream, which also ends the gzip data. An
 * IOException ends the loop early, and isFinished() becomes true at the end of run() in either
 * case.
 */
package com.sap.jvm.debugging.controller.io;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.tracing.Trace;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

public final class PacketFileWriter implements Runnable {

  public final static long POLLING_PERIOD_MS = 500;
  /**
   * Byte length of the leading timestamp, which matches the long written by
   * DataOutputStream.writeLong.
   */
  public final static int TIMESTAMP_SIZE = 8;

  private final DataOutputStream out;

  /**
   * Set by stop() on another thread and read by the run loop; volatile so the change is seen
   * without locking.
   */
  private volatile boolean closed = false;
  private volatile boolean finished = false;

  private final BlockingQueue<DebuggingPacket> packetQueue;
  private volatile long writtenPackets = 0;

  /**
   * Both flags are read once, when the object is built, from boolean system properties; TRACE_FULL
   * also prints every packet to standard error.
   */
  private final boolean TRACE = Boolean.getBoolean("com.sap.jvm.debugging.controller.io.file.writer.trace");
  private final boolean TRACE_FULL = Boolean.getBoolean("com.sap.jvm.debugging.controller.io.file.writer.trace.full");

  public PacketFileWriter(String file, BlockingQueue<DebuggingPacket> queue) throws IOException {
    // File bytes are buffered and then gzip-compressed; closing out closes the whole chain and
    // writes the gzip trailer.
    this.out = new DataOutputStream(new GZIPOutputStream(new BufferedOutputStream(new FileOutputStream(file))));
    this.packetQueue = queue;
  }

  public void run() {
    try {
      trace("FileWriter: Waiting for new packet...");
      while (!this.closed) {
        try {
          // The timed poll returns null after 500 ms on an empty queue, so the loop can check
          // closed again.
          DebuggingPacket packet = this.packetQueue.poll(POLLING_PERIOD_MS, TimeUnit.MILLISECONDS);
          if (null != packet) {
            writePacket(packet);
            if (TRACE) {
              trace("FileWriter: Waiting for new packet...");
            }
          }
        } catch (InterruptedException e) {
          // Nothing to do
        }
      }
      // Packets still in the queue when the closed flag is seen are not written.
      this.out.close();
    } catch (IOException e) {
      // The closed check stops a failure that happens after stop() from being logged.
      if (!this.closed) {
        this.closed = true;
        try {
          this.out.close();
        } catch (IOException e2) {
          Trace.warn("Exception while closing output stream of packet writer", e2);
        }
        Trace.warn("Exception while writing packets", e);
      }
    } finally {
      trace("FileWriter: Stopped.");
      this.finished = true;
    }
  }

  public void stop() {
    trace("FileWriter: Stopping...");
    this.closed = true;
  }

  private void writePacket(DebuggingPacket packet) throws IOException {
    // The timestamp is taken when the writer dequeues the packet, not when the packet was queued.
    long timestamp = System.currentTimeMillis();
    ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
    packet.write(new DataOutputStream(bufferStream));
    byte[] data = bufferStream.toByteArray();
    int type = packet.getType().get();
    // The size field counts type and size, but not the timestamp
    int size = data.length + 4 + 4;
    bufferStream = new ByteArrayOutputStream();
    DataOutputStream tmp = new DataOutputStream(bufferStream);
    tmp.writeLong(timestamp);
    tmp.writeInt(type);
    tmp.writeInt(size);
    byte[] header = bufferStream.toByteArray();
    assert header.length == 4 + 4 + TIMESTAMP_SIZE;

    // Example: a 10-byte payload gives size 18 and a 26-byte record, made of 8 timestamp, 4 type,
    // 4 size and 10 payload bytes.
    byte[] packetData = new byte[data.length + header.length];
    System.arraycopy(header, 0, packetData, 0, header.length);
    System.arraycopy(data, 0, packetData, header.length, data.length);

    trace("FileWriter: Dumping packet %s (type=%d, size=%d)...", packet.getType(), packet.getType().get(), packetData.length);
    if (this.TRACE_FULL) {
      packet.print(System.err);
    }
    this.out.write(packetData, 0, packetData.length);

    this.out.flush();
    // Only the run thread increments this; volatile so getNrOfWrittenPackets() sees the current
    // count from other threads.
    ++this.writtenPackets;
  }

  public long getNrOfWrittenPackets() {
    return this.writtenPackets;
  }

  public boolean isFinished() {
    return this.finished;
  }

  private void trace(String format, Object... args) {
    if (this.TRACE) {
      Trace.debug(format, args);
    }
  }
}
