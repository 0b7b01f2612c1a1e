/*
 * A variable tree packet for local variables that adds no fields to its superclass; only the tag,
 * the dispatch overload and the GZIP framing are defined here. read decompresses the stream before
 * the private constructor hands it to the superclass, and write compresses the superclass output
 * the same way, so the two stay symmetric.
 */
package com.sap.jvm.debugging.controller.impl.packets;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableTreePacket;
import com.sap.jvm.debugging.presentation.LocalVariableTreeModel;
import com.sap.jvm.debugging.types.ThreadHandle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class LocalVariableTreePacketImpl extends AbstractVariableTreePacket implements LocalVariableTreePacket {

  public static LocalVariableTreePacketImpl read(DataInputStream in) throws IOException {
    return new LocalVariableTreePacketImpl(new DataInputStream(new GZIPInputStream(in)));
  }

  private LocalVariableTreePacketImpl(DataInputStream in) throws IOException {
    super(in);
  }

  public LocalVariableTreePacketImpl(LocalVariableTreeModel variables, ThreadHandle thread) {
    super(variables, thread);
  }

  @Override
  public void dispatch(PacketHandler handler) {
    // Passing this typed reference selects the handler overload for local variable trees.
    handler.handle(this);
  }

  @Override
  public DebuggingTag getType() {
    return DebuggingTag.LOCAL_VARIABLE_TREE_TAG;
  }

  @Override
  public void write(DataOutputStream out) throws IOException {
    GZIPOutputStream zipOut = new GZIPOutputStream(out);
    DataOutputStream output = new DataOutputStream(zipOut);
    super.write(output);
    // finish writes the GZIP trailer without closing out, so the caller can keep using the
    // underlying stream.
    zipOut.finish();
    output.flush();
  }
}
