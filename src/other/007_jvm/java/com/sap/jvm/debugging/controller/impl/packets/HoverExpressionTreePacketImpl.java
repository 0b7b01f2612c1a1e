/*
 * Extends the variable tree packet for hover expressions with one evaluation-failure flag per
 * variable. On the wire, a GZIP stream holds the superclass encoding followed by one boolean per
 * variable. No separate length is written, because the flag count comes from getVariableCount once
 * the superclass part is in place. Both constructors therefore fill the flags only after super has
 * built the tree.
 */
package com.sap.jvm.debugging.controller.impl.packets;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;
import com.sap.jvm.debugging.controller.packets.variables.HoverExpressionTreePacket;
import com.sap.jvm.debugging.presentation.ExpressionVariableTreeModel;
import com.sap.jvm.debugging.types.ThreadHandle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class HoverExpressionTreePacketImpl extends AbstractVariableTreePacket
  implements HoverExpressionTreePacket {
  private final boolean[] evaluationFailures;

  public static HoverExpressionTreePacketImpl read(DataInputStream in) throws IOException {
    // Decompression is set up here, before the constructor runs, so that super(in) already reads
    // plain bytes.
    return new HoverExpressionTreePacketImpl(new DataInputStream(new GZIPInputStream(in)));
  }

  private HoverExpressionTreePacketImpl(DataInputStream in) throws IOException {
    super(in);
    // The flag array is sized from the superclass data just read, so the reader and the writer
    // must agree on that variable count.
    this.evaluationFailures = new boolean[super.getVariableCount()];
    for (int i = 0; i < this.evaluationFailures.length; i++) {
      this.evaluationFailures[i] = in.readBoolean();
    }
  }

  public HoverExpressionTreePacketImpl(ExpressionVariableTreeModel variables, ThreadHandle thread) {
    super(variables, thread);
    this.evaluationFailures = new boolean[super.getVariableCount()];
    for (int i = 0; i < this.evaluationFailures.length; i++) {
      // Flag i records whether the model's expression i failed to evaluate.
      this.evaluationFailures[i] = variables.hasEvaluationFailed(i);
    }
  }

  @Override
  public void dispatch(PacketHandler handler) {
    handler.handle(this);
  }

  @Override
  public DebuggingTag getType() {
    return DebuggingTag.HOVER_EXPRESSION_TREE_TAG;
  }

  public boolean hasEvaluationFailed(int index) {
    return this.evaluationFailures[index];
  }

  @Override
  public void write(DataOutputStream out) throws IOException {
    GZIPOutputStream zipOut = new GZIPOutputStream(out);
    DataOutputStream output = new DataOutputStream(zipOut);
    // The superclass data must precede the flags, because the reading constructor consumes it in
    // that order.
    super.write(output);

    for (int i = 0; i < this.evaluationFailures.length; i++) {
      output.writeBoolean(this.evaluationFailures[i]);
    }

    zipOut.finish();
    output.flush();
  }

  @Override
  public void print(PrintStream stream) {
    super.print(stream);

    for (int i = 0; i < this.evaluationFailures.length; i++) {
      if (this.evaluationFailures[i]) {
        // The index printed here counts from 0.
        stream.println("    Evaluation of expression " + i + " failed");
      }
    }
  }

  @Override
  public int hashCode() {
    // The superclass hash and the flag-array hash are combined with XOR, so packets with equal
    // trees but different failure flags usually hash differently.
    return super.hashCode() ^ Arrays.hashCode(this.evaluationFailures);
  }

  @Override
  public boolean equals(Object obj) {
    // The short-circuit && lets the cast run only after super.equals has returned true, so the
    // cast depends on that check rejecting objects of other classes.
    return super.equals(obj) && Arrays.equals(evaluationFailures, ((HoverExpressionTreePacketImpl) obj).evaluationFailures);
  }
}
