/*
 * Reads a stream of timestamped debugging-packet records and turns each one into a packet object.
 * Each packet is either dispatched to a PacketHandler or printed to standard output. run() calls
 * readNextPacket() in a loop until the closed flag is set by end of stream, by stop() or by a read
 * error. Each record's header and payload go into the shared buffer, and readPacketData then
 * decodes the payload from a stream over that buffer, so the buffer has to be filled before that
 * stream is built. The volatile counters and flags let another thread watch progress while run()
 * executes, and main() uses the same reader as a command-line dumper.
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
import com.sap.jvm.debugging.controller.packets.PacketHandler;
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
import com.sap.jvm.tracing.Trace;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.GZIPInputStream;

/**
 * Reads packet records, each with a 16-byte header: an 8-byte timestamp, a 4-byte type and a
 * 4-byte size. The size counts 8 bytes beyond the payload, so a size of 20 means a 12-byte
 * payload. Each packet goes to the handler, or is printed when the handler is null.
 */
public final class PacketFileReader implements Runnable {
  private final DataInputStream in;
  /**
   * Set on end of stream, by stop() or after a read error, and checked only before each packet, so
   * setting it never interrupts a packet that is partly read.
   */
  private volatile boolean closed = false;
  /**
   * Becomes true once run() has exited by any path, so isFinished() can tell a caller that the
   * stream is done.
   */
  private volatile boolean finished = false;
  /**
   * Holds the 16-byte header and then the payload of the current packet, and is replaced by a
   * larger array when a payload does not fit. Only the reading methods below touch it.
   */
  private byte[] buffer = new byte[1024 * 4];
  /**
   * Volatile so that a thread polling getNrOfReadPackets() sees the latest count. It is written
   * only in readNextPacket.
   */
  private volatile long readPackets = 0;
  /**
   * Tracing is on only when this system property is "true".
   */
  private final boolean TRACE = Boolean.getBoolean("com.sap.jvm.debugging.controller.io.file.reader.trace");
  private final PacketHandler handler;

  /**
   * Every argument other than "-nozip" is dumped as a file, in order. "-nozip" applies only to
   * the files that follow it. Help options are recognised only as the first argument.
   */
  public static void main(String[] args) throws IOException {
    if (args.length < 1 || "-?".equals(args[0]) || "--?".equals(args[0]) || "-h".equals(args[0]) || "--help".equals(args[0])) {
      System.out.println("Dumps all debugging packets of the given debugging history file.");
      System.out.println();
      System.out.println("Syntax: displaydebugging [<options> ...] <debugging-history-file>");
      System.out.println();
      System.out.println("The following options are supported: ");
      System.out.println("-?, --?");
      System.out.println("            Print usage information (this message).");
      System.out.println("-h, --help");
      System.out.println("            Print usage information (this message).");
      return;
    }

    // Gzip is on by default, so a run with no options reads every file as compressed.
    boolean useZipEncoding = true;

    for (String file : args) {
      if ("-nozip".equals(file)) {
        useZipEncoding = false;
      } else if (useZipEncoding) {
        // With a null handler every packet is printed. run() executes on the calling thread, so
        // files are dumped one after another, each to its end. run() reports read errors itself,
        // so a corrupt file does not stop the files after it.
        new PacketFileReader(file, null).run();
      } else {
        // Constructor failures are not caught here. In the gzip branch, the GZIPInputStream
        // constructor reads the gzip header, so a missing or uncompressed file throws out of main
        // and skips all remaining arguments.
        new PacketFileReader(new BufferedInputStream(new FileInputStream(file)), null).run();
      }
    }
  }

  /**
   * The file must be gzip-compressed.
   */
  public PacketFileReader(String file, PacketHandler handler) throws IOException {
    // The gzip header is read in this constructor, so a non-gzip file fails here rather than in
    // run().
    this.in = new DataInputStream(new GZIPInputStream(new BufferedInputStream(new FileInputStream(file))));
    this.handler = handler;
  }

  /**
   * The stream is read as is, without gunzipping.
   */
  public PacketFileReader(InputStream is, PacketHandler handler) {
    // Any buffering is up to the caller. run() closes this stream when reading ends.
    this.in = new DataInputStream(is);
    this.handler = handler;
  }

  public void run() {
    try {
      while (!closed) {
        readNextPacket();
      }
      // Closing happens only when the loop ends normally, through end of stream or stop(); the
      // catch below handles the error path.
      in.close();
    } catch (IOException e) {
      // An error after stop() has been called is not reported.
      if (!closed) {
        closed = true;
        // The close above is skipped when an exception leaves the loop, so the stream is closed
        // here. A failed close is only warned about, and then the original read error is warned
        // about as well.
        try {
          in.close();
        } catch (IOException e2) {
          Trace.warn(e2, "Exception while closing input stream of packet reader");
        }
        Trace.warn(e, "Exception while reading packets");
      }
    } finally {
      // The finally block runs on every exit, including an unchecked exception from a packet's
      // read or dispatch, so finished is always set.
      trace("FileReader: Stopped.");
      finished = true;
    }
  }

  /**
   * This only raises the flag. A read blocked on the stream keeps waiting until its data arrives
   * or the stream ends, and the loop then stops before the next packet.
   */
  public void stop() {
    trace("FileReader: Stopping...");
    closed = true;
  }

  private void readNextPacket() throws IOException {
    trace("FileReader: Waiting for new packet...");

    try {
      // EOF anywhere in the header, even a partial header, ends reading normally.
      in.readFully(buffer, 0, 16);
    } catch (EOFException eof) {
      closed = true;
      return;
    }

    // DataInputStream decodes big-endian, so the header reads as timestamp, type and size in that
    // byte order.
    DataInputStream tmp = new DataInputStream(new ByteArrayInputStream(buffer, 0, 16));
    long timestamp = tmp.readLong();
    int type = tmp.readInt();
    // A size field of exactly 8 gives remainingSize 0. readPayload then reads nothing, and the
    // packet's read() gets an empty stream.
    int remainingSize = tmp.readInt() - 8;

    // Sizes below 8 are rejected. The message shows the raw field: a field of 5 gives "Invalid
    // packet size 5".
    if (remainingSize < 0) {
      // Adding 8L undoes the subtraction, so the message shows the size field as read.
      throw new IOException("Invalid packet size " + (remainingSize + 8L));
    }
    // May replace buffer with a larger array, so the payload stream must be built from buffer only
    // after this call.
    readPayload(remainingSize);
    trace("FileReader: Received packet %s (type=%d, size=%d).", DebuggingTag.safeConvertTo(type), type, remainingSize + 8);

    // The stream is limited to remainingSize, so a packet's read() hits end of stream at its own
    // payload's end rather than reading stale bytes left in the buffer by an earlier, longer
    // packet. Any bytes that read() leaves unread are simply skipped.
    tmp = new DataInputStream(new ByteArrayInputStream(buffer, 0, remainingSize));
    // Unknown types yield null. Their payload has already been consumed, so the next header is
    // still read at the right place.
    DebuggingPacket packet = readPacketData(type, tmp);
    if (packet != null) {
      if (handler != null) {
        // The handler is called on the reader thread, so the next packet is not read until
        // dispatch returns.
        packet.dispatch(handler);
      } else {
        // The timestamp is taken as milliseconds since the epoch, as Date expects, and printed
        // before the packet's own text.
        System.out.print(new Date(timestamp) + " - ");
        packet.print(System.out);
      }
    }

    // Counts every packet read, including those of unknown type.
    readPackets++;
  }

  /**
   * Checked case by case, the switch covers each type code from 1 to 52 exactly once. Zero,
   * negative codes and codes above 52 reach the null return.
   */
  private DebuggingPacket readPacketData(int type, DataInputStream dis) throws IOException {
    // Each type code selects the class whose read() decodes the payload.
    switch (type) {
    case 40:
      return ExitVmPacketImpl.read(dis);

    case 25:
      return VariableAssignmentFailurePacketImpl.read(dis);

    case 18:
      return ExpressionVariableSelectPacketImpl.read(dis);

    case 24:
      return ExpressionVariableSetExpressionPacketImpl.read(dis);

    case 45:
      return HoverExpressionTreePacketImpl.read(dis);

    case 17:
      return ExpressionVariableFilterPacketImpl.read(dis);

    case 16:
      return ExpressionVariableExpansionPacketImpl.read(dis);

    case 43:
      return HoverExpressionSelectPacketImpl.read(dis);

    case 11:
      return LocalVariableFilterPacketImpl.read(dis);

    case 23:
      return LocalVariableSetExpressionPacketImpl.read(dis);

    case 13:
      return LocalVariableSelectPacketImpl.read(dis);

    case 26:
      return ConditionalBreakpointFailurePacketImpl.read(dis);

    case 38:
      return RequestDisassemblyByNamePacketImpl.read(dis);

    case 46:
      return ThreadListFilterPacketImpl.read(dis);

    case 29:
      return ShutdownPacketImpl.read(dis);

    case 28:
      return HotCodeReplacementErrorPacketImpl.read(dis);

    case 5:
      return SuspendThreadPacketImpl.read(dis);

    case 20:
      return AddExpressionPacketImpl.read(dis);

    case 12:
      return StepThreadPacketImpl.read(dis);

    case 41:
      return AddHoverExpressionPacketImpl.read(dis);

    case 22:
      return RemoveExpressionPacketImpl.read(dis);

    case 35:
      return LogicalStructuresListPacketImpl.read(dis);

    case 36:
      return RefreshPacketImpl.read(dis);

    case 9:
      return LocalVariableExpansionPacketImpl.read(dis);

    case 3:
      return SuspendAllThreadsPacketImpl.read(dis);

    case 50:
      return ThreadListDeltaPacketImpl.read(dis);

    case 10:
      return BreakpointListPacketImpl.read(dis);

    case 6:
      return ResumeThreadPacketImpl.read(dis);

    case 2:
      return ConnectPacketImpl.read(dis);

    case 30:
      return AddDetailFormattersPacketImpl.read(dis);

    case 21:
      return ChangeExpressionPacketImpl.read(dis);

    case 48:
      return SkipAllBreakpointsPacketImpl.read(dis);

    case 39:
      return DisassembledClassPacketImpl.read(dis);

    case 1:
      return ThreadListPacketImpl.read(dis);

    case 49:
      return StartDebuggingPacketImpl.read(dis);

    case 42:
      return RemoveHoverExpressionPacketImpl.read(dis);

    case 31:
      return RemoveDetailFormattersPacketImpl.read(dis);

    case 27:
      return HotCodeReplacementPacketImpl.read(dis);

    case 8:
      return LocalVariableTreePacketImpl.read(dis);

    case 47:
      return EvalExpressionPacketImpl.read(dis);

    case 44:
      return HoverExpressionExpansionPacketImpl.read(dis);

    case 14:
      return LocalVariableSetPacketImpl.read(dis);

    case 34:
      return RemoveLogicalStructuresPacketImpl.read(dis);

    case 33:
      return AddLogicalStructuresPacketImpl.read(dis);

    case 7:
      return ThreadListSelectPacketImpl.read(dis);

    case 4:
      return ResumeAllThreadsPacketImpl.read(dis);

    case 32:
      return DetailFormattersListPacketImpl.read(dis);

    case 37:
      return RequestDisassemblyByThreadPacketImpl.read(dis);

    case 19:
      return ExpressionVariableSetPacketImpl.read(dis);

    case 52:
      return HandleReturnValuesPacketImpl.read(dis);

    case 15:
      return ExpressionVariableTreePacketImpl.read(dis);

    case 51:
      return ConnectToPidPacketImpl.read(dis);

    }

    // A null return skips dispatch and printing but still counts the packet in readNextPacket.
    return null;
  }

  /**
   * Grows the array by doubling, capped at size. Example: 4096 bytes and size 10000 grow to 8192,
   * then to 10000.
   */
  private void readPayload(int size) throws IOException {
    byte[] data = buffer;
    int read = 0;
    while (read < size) {
      // The array grows only once it is completely full, so a payload that fits in the current
      // buffer never causes a copy.
      if (read == data.length) {
        // Doubling in long avoids int overflow before the cap is applied.
        data = Arrays.copyOf(data, (int) Math.min(size, data.length * 2L));
      }
      // Each read asks for at most the free room in the array, or the bytes still missing when the
      // array already reaches size. In the 10000-byte example, the reads fill 4096 bytes, then
      // 8192, then 10000. A short read simply loops again.
      int n = in.read(data, read, Math.min(size, data.length) - read);
      // EOF inside a payload is an error, unlike EOF in the header.
      if (n < 0) {
        throw new EOFException();
      }
      read += n;
    }
    // The grown array is kept and reused for later packets, and it never shrinks.
    buffer = data;
  }

  /**
   * The count is updated after each packet is handled, so a packet being dispatched at that moment
   * is not yet included.
   */
  public long getNrOfReadPackets() {
    return readPackets;
  }

  /**
   * True only after run() has returned, whether through end of stream, stop() or an error.
   */
  public boolean isFinished() {
    return finished;
  }

  /**
   * The arguments are evaluated and boxed by the caller even when tracing is off; only the
   * Trace.debug call is skipped.
   */
  private void trace(String format, Object... args) {
    if (TRACE)
      Trace.debug(format, args);
  }
}
