/*
 * Extends the shared variable-tree packet with one evaluation-failure flag per variable, under the
 * hover-expression tag. The tree and its flags share one gzip-compressed stream: read decompresses
 * before the superclass parses, and write appends the flags after the superclass output.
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

public final class HoverExpressionTreePacketImpl extends AbstractVariableTreePacket implements HoverExpressionTreePacket {
    /**
     * Initialized only after the superclass constructor has finished, so the array length equals
     * the variable count of the tree just read or built.
     */
    private final boolean[] evaluationFailures = new boolean[getVariableCount()];
    
    
    public static HoverExpressionTreePacketImpl read(DataInputStream in) throws IOException {
        return new HoverExpressionTreePacketImpl(new DataInputStream(new GZIPInputStream(in)));
    }
    
    private HoverExpressionTreePacketImpl(DataInputStream in) throws IOException {
        super(in);
        // Flags directly follow the superclass data in the same decompressed stream, matching the
        // order write uses.
        for (int i = 0; i < evaluationFailures.length; ++i)
            evaluationFailures[i] = in.readBoolean();
    }
    
    public HoverExpressionTreePacketImpl(ExpressionVariableTreeModel variables, ThreadHandle thread) {
        super(variables, thread);
        for (int i = 0; i < evaluationFailures.length; ++i)
            evaluationFailures[i] = variables.hasEvaluationFailed(i);
    }

    @Override
    public void dispatch(PacketHandler handler) {
        handler.handle(this);
    }

    @Override
    public DebuggingTag getType() {
        return DebuggingTag.HOVER_EXPRESSION_TREE_TAG;
    }
    
    @Override
    public boolean hasEvaluationFailed(int index) {
        // An index outside 0 to getVariableCount minus one throws ArrayIndexOutOfBoundsException.
        return evaluationFailures[index];
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        GZIPOutputStream zipOut = new GZIPOutputStream(out);
        DataOutputStream output = new DataOutputStream(zipOut);
        super.write(output);
        for (int i = 0; i < evaluationFailures.length; ++i)
            output.writeBoolean(evaluationFailures[i]);
        // finish writes the gzip trailer but leaves out open, so the caller still owns and can
        // reuse it.
        zipOut.finish();
        output.flush();
    }

    @Override
    public void print(PrintStream stream) {
        super.print(stream);
        // Prints lines only for failed expressions, using zero-based indexes.
        for (int i = 0; i < evaluationFailures.length; ++i)
            if (evaluationFailures[i])
                stream.println("    Evaluation of expression " + i + " failed");
    }

    @Override
    public int hashCode() {
        return super.hashCode() ^ Arrays.hashCode(evaluationFailures);
    }

    @Override
    public boolean equals(Object obj) {
        // && short-circuits, so the cast happens only after super.equals has returned true.
        return super.equals(obj) && Arrays.equals(evaluationFailures, ((HoverExpressionTreePacketImpl) obj).evaluationFailures);
    }
}
