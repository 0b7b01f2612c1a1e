/*
 * Carries a list of logical structure definitions as a packet whose body is GZIP-compressed: an
 * int count followed by each definition in its own encoding. The static read unpacks the stream
 * and rebuilds the array, and write emits the same layout in the same order. dispatch passes the
 * packet to the handler's overload for this type, while equals and hashCode compare the
 * definitions element by element.
 */
package com.sap.jvm.debugging.controller.impl.packets;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;
import com.sap.jvm.debugging.controller.packets.variables.LogicalStructuresListPacket;
import com.sap.jvm.debugging.presentation.LogicalStructureDefinition;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class LogicalStructuresListPacketImpl implements LogicalStructuresListPacket {
  /**
   * The public constructor copies the caller's array, so later changes to that array do not affect
   * the packet; the clone is shallow, so the definition objects themselves are shared.
   */
  private final LogicalStructureDefinition[] definitions;

  public static LogicalStructuresListPacketImpl read(DataInputStream in) throws IOException {
    return new LogicalStructuresListPacketImpl(in);
  }

  private LogicalStructuresListPacketImpl(DataInputStream in) throws IOException {
    // Everything after this point is compressed, so each read must go through this wrapper rather
    // than the raw stream.
    DataInputStream input = new DataInputStream(new GZIPInputStream(in));
    int size = input.readInt();
    // write only ever sends an array length, so a negative count means the input is malformed; the
    // packet is rejected before any definition is read.
    if (size < 0) {
      throw new IOException("Invalid number of logical structures: " + size);
    }
    List<LogicalStructureDefinition> read = new ArrayList<LogicalStructureDefinition>();
    for (int i = 0; i < size; i++) {
      read.add(LogicalStructureDefinition.read(input));
    }
    this.definitions = read.toArray(new LogicalStructureDefinition[read.size()]);
  }

  public LogicalStructuresListPacketImpl(LogicalStructureDefinition[] definitions) {
    this.definitions = definitions.clone();
  }

  @Override
  public void dispatch(PacketHandler handler) {
    handler.handle(this);
  }

  @Override
  public DebuggingTag getType() {
    return DebuggingTag.LOGICAL_STRUCTURES_LIST_TAG;
  }

  @Override
  public void write(DataOutputStream out) throws IOException {
    GZIPOutputStream zipOut = new GZIPOutputStream(out);
    DataOutputStream output = new DataOutputStream(zipOut);
    output.writeInt(this.definitions.length);
    for (int i = 0; i < this.definitions.length; i++) {
      this.definitions[i].write(output);
    }
    // finish writes the remaining compressed data and the GZIP trailer without closing out, so the
    // caller can keep using the underlying stream; the flush then pushes the bytes through.
    zipOut.finish();
    output.flush();
  }

  @Override
  public void print(PrintStream stream) {
    stream.println(this.getType());
    for (int i = 0; i < this.definitions.length; i++) {
      // The listing is numbered from 1, so the first definition prints as "1.".
      stream.println("    " + (i + 1) + ". Logical Structure Definition");
      this.definitions[i].print(stream);
    }
  }

  @Override
  public int getNumberOfLogicalStructures() {
    return this.definitions.length;
  }

  @Override
  public LogicalStructureDefinition getStructure(int index) {
    // index must lie between 0 and getNumberOfLogicalStructures() - 1; otherwise an
    // ArrayIndexOutOfBoundsException is thrown.
    return this.definitions[index];
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(definitions);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }

    LogicalStructuresListPacketImpl other = (LogicalStructuresListPacketImpl) obj;
    return Arrays.equals(definitions, other.definitions);
  }
}
