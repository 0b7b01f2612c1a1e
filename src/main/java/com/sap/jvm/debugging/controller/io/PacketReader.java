/*
 * Reads length-prefixed debugging packets from an input stream on its own thread, decodes each one
 * by its numeric type and hands it to a consumer queue and, if one was given, to a journal queue.
 * Every record is an 8-byte header (type, then total size) followed by the payload, the same
 * framing that PacketWriter sends. run() calls readNextPacket() again and again until stop() sets
 * the closed flag or a read throws; stop() also closes the stream. When run() ends it marks the
 * reader finished and calls every registered listener with the IOException, or with null.
 */
package com.sap.jvm.debugging.controller.io;

import com.sap.jvm.debugging.controller.impl.packets.ConditionalBreakpointFailurePacketImpl;
import com.sap.jvm.debugging.controller.impl.packets.DetailFormattersListPacketImpl;
import com.sap.jvm.debugging.controller.impl.packets.DisassembledClassPacketImpl;
import com.sap.jvm.debugging.controller.impl.packets.ExpressionVariableTreePacketImpl;
import com.sap.jvm.debugging.controller.impl.packets.HotCodeReplacementErrorPacketImpl;
import com.sap.jvm.debugging.controller.impl.packets.HoverExpressionTreePacketImpl;
import com.sap.jvm.debugging.controller.impl.packets.LocalVariableTreePacketImpl;
import com.sap.jvm.debugging.controller.impl.packets.LogicalStructuresListPacketImpl;
import com.sap.jvm.debugging.controller.impl.packets.ThreadListDeltaPacketImpl;
import com.sap.jvm.debugging.controller.impl.packets.ThreadListPacketImpl;
import com.sap.jvm.debugging.controller.impl.packets.VariableAssignmentFailurePacketImpl;
import com.sap.jvm.debugging.controller.packets.ConnectPacketImpl;
import com.sap.jvm.debugging.controller.packets.ConnectToPidPacketImpl;
import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.ExitVmPacketImpl;
import com.sap.jvm.debugging.controller.packets.HandleReturnValuesPacketImpl;
import com.sap.jvm.debugging.controller.packets.HotCodeReplacementPacketImpl;
import com.sap.jvm.debugging.controller.packets.RefreshPacketImpl;
import com.sap.jvm.debugging.controller.packets.RequestDisassemblyByNamePacketImpl;
import com.sap.jvm.debugging.controller.packets.RequestDisassemblyByThreadPacketImpl;
import com.sap.jvm.debugging.controller.packets.ResumeAllThreadsPacketImpl;
import com.sap.jvm.debugging.controller.packets.ResumeThreadPacketImpl;
import com.sap.jvm.debugging.controller.packets.ShutdownPacketImpl;
import com.sap.jvm.debugging.controller.packets.StartDebuggingPacketImpl;
import com.sap.jvm.debugging.controller.packets.StepThreadPacketImpl;
import com.sap.jvm.debugging.controller.packets.SuspendAllThreadsPacketImpl;
import com.sap.jvm.debugging.controller.packets.SuspendThreadPacketImpl;
import com.sap.jvm.debugging.controller.packets.ThreadListFilterPacketImpl;
import com.sap.jvm.debugging.controller.packets.ThreadListSelectPacketImpl;
import com.sap.jvm.debugging.controller.packets.breakpoints.BreakpointListPacketImpl;
import com.sap.jvm.debugging.controller.packets.breakpoints.SkipAllBreakpointsPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.AddDetailFormattersPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.AddExpressionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.AddHoverExpressionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.AddLogicalStructuresPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.ChangeExpressionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.EvalExpressionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableExpansionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableFilterPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableSelectPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableSetExpressionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableSetPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.HoverExpressionExpansionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.HoverExpressionSelectPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableExpansionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableFilterPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableSelectPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableSetExpressionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableSetPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.RemoveDetailFormattersPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.RemoveExpressionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.RemoveHoverExpressionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.RemoveLogicalStructuresPacketImpl;
import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.tracing.TracerFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;

public final class PacketReader implements Runnable {

  private final DataInputStream in;

  private volatile boolean closed = false;
  private volatile boolean finished = false;

  /**
   * Reused for every header and payload; it starts at 4096 bytes, grows to fit the largest payload
   * seen and never shrinks.
   */
  private byte[] buffer = new byte[4096];

  private final BlockingQueue<DebuggingPacket> packetQueue;
  /**
   * May be null; when set, it receives the same packet objects as packetQueue.
   */
  private final BlockingQueue<DebuggingPacket> journalQueue;
  /**
   * Counts every record read, including records whose type is unknown or whose payload failed to
   * decode.
   */
  private volatile long readPackets = 0;

  /**
   * Read from a long system property; the default 0 means no delay.
   */
  private final long CONNECTION_LATENCY_MS = Long.getLong("com.sap.jvm.debugging.latency", 0);

  private final Tracer tracer;
  private final Tracer fullTracer = TracerFactory.get("com.sap.jvm.debugging.controller.io.reader.full");

  /**
   * Callbacks run on the reader thread, after finished has been set.
   */
  public static interface PacketReaderListener {

    /**
     * Called when the packet reader has finished.
     *
     * @param exception
     *          the exception that caused the packet reader to quit, or
     *          <code>null</code> if the packet reader has stopped regularly
     */
    public void finished(IOException exception);
  }

  /**
   * A HashSet, so adding the same listener twice registers it once; the order of calls is not
   * defined.
   */
  private final Set<PacketReaderListener> listener = new HashSet<PacketReaderListener>();

  public PacketReader(InputStream is, BlockingQueue<DebuggingPacket> queue) {
    // No journal queue and a null tracer context.
    this(is, queue, null, null);
  }

  public PacketReader(InputStream is, BlockingQueue<DebuggingPacket> queue, BlockingQueue<DebuggingPacket> journal, Object context) {
    // The buffer means the small header reads don't each go to the underlying stream.
    this.in = new DataInputStream(new BufferedInputStream(is));
    this.packetQueue = queue;
    this.journalQueue = journal;
    this.tracer = TracerFactory.get(context, "com.sap.jvm.debugging.controller.io.reader");
  }

  public void run() {
    IOException exception = null;
    try {
      while (!this.closed) {
        // Each call blocks until one whole record has been read, or until an IOException.
        readNextPacket();
      }
    } catch (IOException e) {
      // End of stream and framing errors both end up here; stop() then marks the reader closed and
      // closes the stream. A read broken off because stop() closed the stream also ends here, so
      // listeners may get that exception rather than null.
      exception = e;
      stop();
      this.tracer.debug("Exception while reading packets", e);
    } finally {
      this.tracer.tr("Reader: Stopped.");
      this.finished = true;
      // Listeners are called on the normal path and on the exception path.
      for (PacketReaderListener l : this.listener) {
        l.finished(exception);
      }
    }
  }

  public void stop() {
    this.tracer.tr("Reader: Stopping...");
    boolean closedByUs = false;
    // The check-and-set is synchronized so that only one caller, run() after an error or an
    // outside thread, closes the stream.
    synchronized(this) {
      if (!this.closed) {
        this.closed = true;
        closedByUs = true;
      }
    }
    if (closedByUs) {
      try {
        this.in.close();
      } catch (IOException e) {
        this.tracer.warn("Exception while closing input stream of packet reader", e);
      }
    }
  }

  private void readNextPacket() throws IOException {
    this.tracer.tr("Reader: Waiting for new packet...");
    // The header is two big-endian ints, type then size; readFully throws EOFException if the
    // stream ends partway through it.
    this.in.readFully(this.buffer, 0, 4 + 4);
    DataInputStream tmp = new DataInputStream(new ByteArrayInputStream(this.buffer, 0, 4 + 4));

    int type = tmp.readInt();
    int size = tmp.readInt();
    // The size field counts the 8 header bytes, so size 18 means a 10-byte payload and size 8
    // means an empty one.
    final int remainingSize = size - 4 - 4;
    // Rejects sizes below 8 and payloads above 104,857,600 bytes. A size near Integer.MIN_VALUE
    // wraps to a large positive value here and is caught by the upper bound. Throwing ends the
    // reader.
    if (remainingSize < 0 || remainingSize > 100 * 1024 * 1024) {
      throw new IOException("Illegal packet size: " + remainingSize + " (type=" + type + ")");
    }
    // Example: a 5000-byte payload replaces the 4096-byte buffer with a 5000-byte one.
    if (remainingSize > this.buffer.length) {
      this.buffer = new byte[remainingSize];
    }
    // The whole payload is read before decoding, so a decoder that reads less of it still leaves
    // the next record aligned. Reading past the payload raises EOFException, which is not caught
    // below and ends the reader.
    this.in.readFully(this.buffer, 0, remainingSize);
    this.tracer.tr("Reader: Received packet %s (type=%d, size=%d).", DebuggingTag.safeConvertTo(type), type, size);

    tmp = new DataInputStream(new ByteArrayInputStream(this.buffer, 0, remainingSize));

    // Stays null for unknown types and after a RuntimeException; such records are dropped but
    // still counted.
    DebuggingPacket packet = null;
    try {
      packet = readPacketData(type, tmp);
    } catch (RuntimeException e) {
      this.tracer.warn("Exception while reading packet content (type=%d, size=%d)", e, type, remainingSize);
    }

    // This allows emulating an artificial connection latency
    // by delaying the payload processing.
    if (this.CONNECTION_LATENCY_MS > 0) {
      // The delay falls after decoding and before enqueuing, and it also applies to records that
      // decoded to null. An interrupt cuts the sleep short and processing goes on.
      try {
        this.tracer.tr("Reader: Emulating %d ms connection latency.", this.CONNECTION_LATENCY_MS);
        Thread.sleep(this.CONNECTION_LATENCY_MS);
      } catch (InterruptedException e) {
        // Nothing to do.
      }
    }

    if (null != packet) {
      this.tracer.tr("Reader: Adding packet to packet queue.");
      // The packet text is built only when the full tracer is on.
      if (this.fullTracer.on()) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        packet.print(ps);
        ps.close();
        this.fullTracer.tr(baos.toString());
      }
      // On a capacity-bounded queue that is full, add() throws IllegalStateException instead of
      // waiting; this is not caught here.
      this.packetQueue.add(packet);
      if (this.journalQueue != null) {
        // The journal gets the same packet after the consumer queue has it.
        this.journalQueue.add(packet);
      }
    }
    ++this.readPackets;
  }

  /**
   * Maps wire type codes 1 to 52 to the static read method of each packet class; any other code
   * returns null, so an unknown type skips one record instead of stopping the reader. Renumbering
   * a case changes which class decodes records already sent with that code.
   */
  private DebuggingPacket readPacketData(int type, DataInputStream dis) throws IOException {
    switch (type) {
      case 1:
        return ThreadListPacketImpl.read(dis);

      case 2:
        return ConnectPacketImpl.read(dis);

      case 3:
        return SuspendAllThreadsPacketImpl.read(dis);

      case 4:
        return ResumeAllThreadsPacketImpl.read(dis);

      case 5:
        return SuspendThreadPacketImpl.read(dis);

      case 6:
        return ResumeThreadPacketImpl.read(dis);

      case 7:
        return ThreadListSelectPacketImpl.read(dis);

      case 8:
        return LocalVariableTreePacketImpl.read(dis);

      case 9:
        return LocalVariableExpansionPacketImpl.read(dis);

      case 10:
        return BreakpointListPacketImpl.read(dis);

      case 11:
        return LocalVariableFilterPacketImpl.read(dis);

      case 12:
        return StepThreadPacketImpl.read(dis);

      case 13:
        return LocalVariableSelectPacketImpl.read(dis);

      case 14:
        return LocalVariableSetPacketImpl.read(dis);

      case 15:
        return ExpressionVariableTreePacketImpl.read(dis);

      case 16:
        return ExpressionVariableExpansionPacketImpl.read(dis);

      case 17:
        return ExpressionVariableFilterPacketImpl.read(dis);

      case 18:
        return ExpressionVariableSelectPacketImpl.read(dis);

      case 19:
        return ExpressionVariableSetPacketImpl.read(dis);

      case 20:
        return AddExpressionPacketImpl.read(dis);

      case 21:
        return ChangeExpressionPacketImpl.read(dis);

      case 22:
        return RemoveExpressionPacketImpl.read(dis);

      case 23:
        return LocalVariableSetExpressionPacketImpl.read(dis);

      case 24:
        return ExpressionVariableSetExpressionPacketImpl.read(dis);

      case 25:
        return VariableAssignmentFailurePacketImpl.read(dis);

      case 26:
        return ConditionalBreakpointFailurePacketImpl.read(dis);

      case 27:
        return HotCodeReplacementPacketImpl.read(dis);

      case 28:
        return HotCodeReplacementErrorPacketImpl.read(dis);

      case 29:
        return ShutdownPacketImpl.read(dis);

      case 30:
        return AddDetailFormattersPacketImpl.read(dis);

      case 31:
        return RemoveDetailFormattersPacketImpl.read(dis);

      case 32:
        return DetailFormattersListPacketImpl.read(dis);

      case 33:
        return AddLogicalStructuresPacketImpl.read(dis);

      case 34:
        return RemoveLogicalStructuresPacketImpl.read(dis);

      case 35:
        return LogicalStructuresListPacketImpl.read(dis);

      case 36:
        return RefreshPacketImpl.read(dis);

      case 37:
        return RequestDisassemblyByThreadPacketImpl.read(dis);

      case 38:
        return RequestDisassemblyByNamePacketImpl.read(dis);

      case 39:
        return DisassembledClassPacketImpl.read(dis);

      case 40:
        return ExitVmPacketImpl.read(dis);

      case 41:
        return AddHoverExpressionPacketImpl.read(dis);

      case 42:
        return RemoveHoverExpressionPacketImpl.read(dis);

      case 43:
        return HoverExpressionSelectPacketImpl.read(dis);

      case 44:
        return HoverExpressionExpansionPacketImpl.read(dis);

      case 45:
        return HoverExpressionTreePacketImpl.read(dis);

      case 46:
        return ThreadListFilterPacketImpl.read(dis);

      case 47:
        return EvalExpressionPacketImpl.read(dis);

      case 48:
        return SkipAllBreakpointsPacketImpl.read(dis);

      case 49:
        return StartDebuggingPacketImpl.read(dis);

      case 50:
        return ThreadListDeltaPacketImpl.read(dis);

      case 51:
        return ConnectToPidPacketImpl.read(dis);

      case 52:
        return HandleReturnValuesPacketImpl.read(dis);

      default:
        return null;
    }
  }

  /**
   * Written only by the reader thread; volatile so other threads see the current count.
   */
  public long getNrOfReadPackets() {
    return this.readPackets;
  }

  public boolean isFinished() {
    return this.finished;
  }

  /**
   * A listener added after run() has finished is never called.
   */
  public void addListener(PacketReaderListener l) {
    this.listener.add(l);
  }

  public void removeListener(PacketReaderListener l) {
    this.listener.remove(l);
  }
}
