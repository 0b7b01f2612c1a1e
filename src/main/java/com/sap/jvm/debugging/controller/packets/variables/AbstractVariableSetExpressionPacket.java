package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.presentation.VariableTreeNode;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Packet signalling that the value of a node of a variable view should be set
 * and that this value should be specified as an expression.
 */
public abstract class AbstractVariableSetExpressionPacket implements VariableSetExpressionPacket {

    private final long thread;
    private final int frame;
    private final String expression;
    private final VariableTreeNodeImpl[] nodes;


    /**
     * Reads the packet from the passed data input stream. Since this
     * constructor performs reading from the data input stream, it should be
     * called only from the assiciated <code>read</code> method in the
     * subclass where the subclass has to define this method as public
     * 
     */
    protected AbstractVariableSetExpressionPacket(DataInputStream in) throws IOException {

        // Read order mirrors write: thread id, frame index, expression in modified UTF-8, node
        // count, then the nodes.
        thread = in.readLong();
        frame = in.readInt();
        expression = in.readUTF();

        final int size = in.readInt();
        // A negative node count is rejected. Zero gives an empty path.
        if (size < 0)
            throw new IOException("Invalid number of tree nodes: " + size);

        final List<VariableTreeNodeImpl> path = new ArrayList<VariableTreeNodeImpl>();

        for (int i = 0; i < size; i++)
            path.add(new VariableTreeNodeImpl(in));

        nodes = path.toArray(new VariableTreeNodeImpl[path.size()]);
    }


    /**
     * Creates a new packet for the specified thread and stack frame. The
     * value of the node described by the specified tree path should be set.
     * The value to set is specified using an expression.
     * 
     * @param threadId Thread identifier
     * @param frameIndex Stack frame index
     * @param expression Value to set
     * @param treePath Path of node to select
     */
    public AbstractVariableSetExpressionPacket(long threadId, int frameIndex, String expression, VariableTreeNodeImpl[] treePath) {
        this.thread = threadId;
        this.frame = frameIndex;
        this.expression = expression;
        this.nodes = treePath;
    }


    public void write(DataOutputStream out) throws IOException {
        out.writeLong(thread);
        out.writeInt(frame);
        // writeUTF throws UTFDataFormatException when the encoded expression exceeds 65535 bytes,
        // and NullPointerException when it is null.
        out.writeUTF(expression);

        out.writeInt(nodes.length);

        for (int i = 0; i < nodes.length; i++)
            nodes[i].write(out);
    }


    /**
     * {@inheritDoc}
     */
    public void print(PrintStream stream) {
        stream.println(getType());
        stream.println("    Thread identifier             : " + thread);
        stream.println("    Stack frame index             : " + frame);
        stream.println("    Expression to set             : " + expression);

        stream.println("    Tree path:");
        String indent = "    ";

        // Indentation grows by four spaces per node, so the printed path reflects depth.
        for (int i = 0; i < nodes.length; i++) {
            indent += "    ";
            nodes[i].print(stream, indent);
        }
    }


    /**
     * @return Thread identifier
     */
    public long getThreadId() {
        return this.thread;
    }


    /**
     * @return Stack frame index
     */
    public int getFrameIndex() {
        return this.frame;
    }


    /**
     * @return Tree path
     */
    public VariableTreeNode[] getPath() {
        return this.nodes;
    }


    /**
     * @return Value to set
     */
    public String getExpression() {
        return this.expression;
    }


    public int hashCode() {
        // The thread id is folded by XORing its halves. A null expression contributes the fixed
        // value 0x25, so all null expressions hash alike, matching equals, which treats two nulls
        // as equal.
        return (int) (this.thread >> 32 ^ this.thread) ^
               this.frame ^
               (this.expression == null ? 0x25 : this.expression.hashCode()) ^
               Arrays.hashCode(this.nodes);
    }


    public boolean equals(Object obj) {

        // Exact class comparison, so different subclasses never compare equal.
        if (obj == null || this.getClass() != obj.getClass())
            return false;

        final AbstractVariableSetExpressionPacket other = (AbstractVariableSetExpressionPacket) obj;

        // The expression is compared with explicit null handling first. The numeric fields and
        // path follow.
        if (this.expression == null) {
            if (other.expression != null)
                return false;
        }

        else if (!this.expression.equals(other.expression))
            return false;

        return (this.thread == other.thread) &&
               (this.frame == other.frame) &&
               Arrays.equals(this.nodes, other.nodes);
    }
}
