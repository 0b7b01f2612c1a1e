/*
 * Extends the shared variable-tree packet with one evaluation-failure flag per variable, under the
 * expression-tree tag. Tree and flags travel inside a single gzip-compressed stream: read wraps
 * the input before the superclass parses it, and write lets the superclass write first and then
 * appends the flags.
 */
package com.sap.jvm.debugging.controller.impl.packets;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableTreePacket;
import com.sap.jvm.debugging.presentation.ExpressionVariableTreeModel;
import com.sap.jvm.debugging.types.ThreadHandle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class ExpressionVariableTreePacketImpl extends AbstractVariableTreePacket implements ExpressionVariableTreePacket {
    /**
     * Field initializers run after the superclass constructor returns, so getVariableCount already
     * reflects the tree just read or built, giving one slot per variable.
     */
    private final boolean[] evaluationFailures = new boolean[getVariableCount()];
    
    
    public static ExpressionVariableTreePacketImpl read(DataInputStream in) throws IOException {
        return new ExpressionVariableTreePacketImpl(new DataInputStream(new GZIPInputStream(in)));
    }
    
    private ExpressionVariableTreePacketImpl(DataInputStream in) throws IOException {
        super(in);
        // Flags come from the same decompressed stream right after the superclass data, in the
        // order write appends them.
        for (int i = 0; i < evaluationFailures.length; ++i)
            evaluationFailures[i] = in.readBoolean();
    }
    
    public ExpressionVariableTreePacketImpl(ExpressionVariableTreeModel variables, ThreadHandle thread) {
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
        return DebuggingTag.EXPRESSION_VARIABLE_TREE_TAG;
    }
    
    @Override
    public boolean hasEvaluationFailed(int index) {
        // Throws ArrayIndexOutOfBoundsException for an index outside 0 to getVariableCount minus
        // one.
        return evaluationFailures[index];
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        GZIPOutputStream zipOut = new GZIPOutputStream(out);
        DataOutputStream output = new DataOutputStream(zipOut);
        super.write(output);
        for (int i = 0; i < evaluationFailures.length; ++i)
            output.writeBoolean(evaluationFailures[i]);
        // finish completes the gzip data without closing out, leaving the underlying stream open
        // for further packets.
        zipOut.finish();
        output.flush();
    }

    @Override
    public void print(PrintStream stream) {
        super.print(stream);
        // Only failed expressions are printed, each under its zero-based index.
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
        // The cast runs only after super.equals returns true, since && short-circuits.
        return super.equals(obj) && Arrays.equals(evaluationFailures, ((ExpressionVariableTreePacketImpl) obj).evaluationFailures);
    }
}
