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
 * Packet signalling that the value of a node of a variable view should be
 * set. The node is not selected by itself but is selected by passing the
 * tree path starting from the root node.
 * 
 * @see VariableSelectPacket
 */
public abstract class AbstractVariableSetPacket implements VariableSetPacket {

    private final long thread;
    private final int frame;
    private final String value;
    private final VariableTreeNodeImpl[] nodes;


    /**
     * Reads the packet from the passed data input stream. Since this
     * constructor performs reading from the data input stream, it should be
     * called only from the assiciated <code>read</code> method in the
     * subclass where the subclass has to define this method as public
     * 
     */
    protected AbstractVariableSetPacket(DataInputStream in) throws IOException {

        // Same order as write: thread id, frame index, value in modified UTF-8, node count, then
        // the nodes. Both sides must change together.
        thread = in.readLong();
        frame = in.readInt();
        value = in.readUTF();

        final int size = in.readInt();
        // A negative count is rejected before reading nodes. Zero yields an empty path.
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
     * 
     * @param threadId Thread identifier
     * @param frameIndex Stack frame index
     * @param value Value to set
     * @param treePath Path of node to select
     */
    public AbstractVariableSetPacket(long threadId, int frameIndex, String value, VariableTreeNodeImpl[] treePath) {
        this.thread = threadId;
        this.frame = frameIndex;
        this.value = value;
        this.nodes = treePath;
    }


    public void write(DataOutputStream out) throws IOException {
        out.writeLong(thread);
        out.writeInt(frame);
        // writeUTF throws UTFDataFormatException when the encoded value exceeds 65535 bytes, and
        // NullPointerException when it is null.
        out.writeUTF(value);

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
        stream.println("    Value to set                  : " + value);

        stream.println("    Tree path:");
        String indent = "    ";

        // Each node is indented four spaces deeper than its predecessor, to show its depth in the
        // tree.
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
        // Returns a copy so callers cannot alter the packet's path order. The nodes are shared.
        return this.nodes.clone();
    }


    /**
     * @return Value to set
     */
    public String getValue() {
        return this.value;
    }


    public int hashCode() {
        // XORing the thread id's halves folds it into an int; 0x100000002 gives 3. A null value
        // hashes to the fixed 0x25, consistent with equals treating two nulls as equal.
        return (int) (this.thread >> 32 ^ this.thread) ^
               this.frame ^
               (this.value == null ? 0x25 : this.value.hashCode()) ^
               Arrays.hashCode(this.nodes);
    }


    public boolean equals(Object obj) {

        // Only packets of exactly the same class can be equal.
        if (obj == null || this.getClass() != obj.getClass())
            return false;

        final AbstractVariableSetPacket other = (AbstractVariableSetPacket) obj;

        // The value is compared null-safely before the remaining fields.
        if (this.value == null) {
            if (other.value != null)
                return false;
        }

        else if (!this.value.equals(other.value))
            return false;

        return (this.thread == other.thread) &&
               (this.frame == other.frame) &&
               Arrays.equals(this.nodes, other.nodes);
    }
}
