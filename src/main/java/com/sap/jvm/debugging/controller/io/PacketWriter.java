/*
 * Sends debugging packets taken from a blocking queue to an output stream on its own thread. Each
 * packet goes out behind an 8-byte header of type code and total size, the framing PacketReader
 * parses. run() polls the queue in 500 ms slices so that stop() is noticed within one period; it
 * writes and flushes each packet, then copies it to an optional journal queue. stop() sets the
 * closed flag and closes the stream itself, while run() closes the stream only after a write
 * fails. isFinished() becomes true at the end of run() in both cases.
 */
package com.sap.jvm.debugging.controller.io;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.tracing.TracerFactory;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public final class PacketWriter implements Runnable {

  public final static long POLLING_PERIOD_MS = 500;

  private final DataOutputStream out;

  private volatile boolean closed = false;
  private volatile boolean finished = false;

  private final BlockingQueue<DebuggingPacket> packetQueue;
  private final BlockingQueue<DebuggingPacket> journalQueue;
  private volatile long writtenPackets = 0;

  /**
   * Read from a long system property; the default 0 means no delay before each send.
   */
  private final long CONNECTION_LATENCY_MS = Long.getLong("com.sap.jvm.debugging.latency", 0);

  private final Tracer tracer;
  private final Tracer fullTracer = TracerFactory.get("com.sap.jvm.debugging.controller.io.writer.full");

  public PacketWriter(OutputStream os, BlockingQueue<DebuggingPacket> queue) {
    this(os, queue, null, null);
  }

  public PacketWriter(OutputStream os, BlockingQueue<DebuggingPacket> queue, BlockingQueue<DebuggingPacket> journal, Object context) {
    // Buffered, so each packet is written as one block and then pushed out by the flush in
    // writePacket.
    this.out = new DataOutputStream(new BufferedOutputStream(os));
    this.packetQueue = queue;
    this.journalQueue = journal;
    this.tracer = TracerFactory.get(context, "com.sap.jvm.debugging.controller.io.writer");
  }

  public void run() {
    try {
      this.tracer.tr("Writer: Waiting for new packet...");
      while (!this.closed) {
        try {
          // Returns null after 500 ms on an empty queue, so the loop checks closed again.
          DebuggingPacket packet = this.packetQueue.poll(POLLING_PERIOD_MS, TimeUnit.MILLISECONDS);
          if (null != packet) {
            writePacket(packet);
            if(this.journalQueue != null){
              // Journaled only after a successful write, so a packet whose write threw is never
              // journaled.
              this.journalQueue.add(packet);
            }
            this.tracer.tr("Writer: Waiting for new packet...");
          }
        } catch (InterruptedException e) {
          // Nothing to do.
        }
      }
    } catch(IOException e) {
      // Once stop() has set closed, a failure is not logged, because closing the stream from
      // stop() can itself make a pending write fail.
      if (!this.closed) {
        this.closed = true;
        try {
          this.out.close();
        } catch (IOException e2) {
          this.tracer.warn("Exception while closing output stream of packet writer", e2);
        }
        this.tracer.warn("Exception while writing packets", e);
      }
    } finally {
      this.tracer.tr("Writer: Stopped.");
      this.finished = true;
    }
  }

  /**
   * Packets still in the queue are not sent; an IOException from closing goes to the caller.
   */
  public void stop() throws IOException {
    this.tracer.tr("Writer: Stopping...");
    this.closed = true;
    this.out.close();
  }

  private void writePacket(DebuggingPacket packet) throws IOException {
    ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
    packet.write(new DataOutputStream(bufferStream));
    byte[] data = bufferStream.toByteArray();
    int type = packet.getType().get();
    // Example: a 10-byte payload gives size 18, and all 18 bytes are sent; unlike the file format,
    // there is no timestamp.
    int size = data.length + 4 + 4;
    bufferStream = new ByteArrayOutputStream();
    DataOutputStream tmp = new DataOutputStream(bufferStream);
    tmp.writeInt(type);
    tmp.writeInt(size);
    byte[] header = bufferStream.toByteArray();
    assert header.length == 4 + 4;

    byte[] packetData = new byte[data.length + header.length];
    System.arraycopy(header, 0, packetData, 0, header.length);
    System.arraycopy(data, 0, packetData, header.length, data.length);

    // This allows emulating an artificial communication delay.
    if (this.CONNECTION_LATENCY_MS > 0) {
      // Applied to every packet before it is written; an interrupt cuts the sleep short and the
      // write goes ahead.
      try {
        this.tracer.tr("Writer: Emulating %d ms connection latency.", this.CONNECTION_LATENCY_MS);
        Thread.sleep(this.CONNECTION_LATENCY_MS);
      } catch (InterruptedException e) {
        // Nothing to do.
      }
    }

    this.tracer.tr("Writer: Sending packet %s (type=%d, size=%d)...", packet.getType(), packet.getType().get(), packetData.length);
    if (this.fullTracer.on()) {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      PrintStream ps = new PrintStream(baos);
      packet.print(ps);
      ps.close();
      this.fullTracer.tr(baos.toString());
    }
    this.out.write(packetData, 0, packetData.length);
    // Flushing each packet keeps the buffered stream from holding it back.
    this.out.flush();
    ++this.writtenPackets;
  }

  public long getNrOfWrittenPackets() {
    return this.writtenPackets;
  }

  public boolean isFinished() {
    return this.finished;
  }
}
