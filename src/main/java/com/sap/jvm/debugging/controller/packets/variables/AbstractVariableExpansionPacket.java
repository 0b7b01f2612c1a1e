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
 * Packet signalling that a node of a variable expansion tree should be
 * expanded.
 */
public abstract class AbstractVariableExpansionPacket implements VariableExpansionPacket {

    private final long thread;
    private final int frame;
    private final boolean expanded;
    private final VariableTreeNodeImpl[] nodes;


    /**
     * Reads the packet from the passed data input stream. Since this
     * constructor performs reading from the data input stream, it should be
     * called only from the assiciated <code>read</code> method in the
     * subclass where the subclass has to define this method as public
     * 
     */
    protected AbstractVariableExpansionPacket(DataInputStream in) throws IOException {

        // Fields are read in the same order write emits them: thread id, frame index, expand flag,
        // node count, then each node. Changing one side alone shifts every later field.
        thread = in.readLong();
        frame = in.readInt();
        expanded = in.readBoolean();

        final int size = in.readInt();
        // A negative count is rejected before any node is read. Zero is accepted and yields an
        // empty path.
        if (size < 0)
            throw new IOException("Invalid number of tree nodes: " + size);

        final List<VariableTreeNodeImpl> path = new ArrayList<VariableTreeNodeImpl>();

        for (int i = 0; i < size; i++)
            path.add(new VariableTreeNodeImpl(in));

        nodes = path.toArray(new VariableTreeNodeImpl[path.size()]);
    }


    /**
     * Creates a new packet for the specified thread, stack frame and tree
     * path.
     */
    public AbstractVariableExpansionPacket(long threadId, int frameIndex, boolean updateSelected, VariableTreeNodeImpl[] treePath) {
        this.thread = threadId;
        this.frame = frameIndex;
        this.expanded = updateSelected;
        this.nodes = treePath;
    }


    /**
     * This layout is exactly what the reading constructor expects, so the two must change
     * together.
     */
    public void write(DataOutputStream out) throws IOException {
        out.writeLong(thread);
        out.writeInt(frame);
        out.writeBoolean(expanded);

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
        stream.println("    Expand node                   : " + (expanded ? "yes" : "no"));

        stream.println("    Tree path:");
        String indent = "    ";

        // Each node is indented four more spaces than the one before it, so depth shows in the
        // output: the first node gets eight spaces, the second twelve.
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
        // The copy stops callers from replacing or reordering the packet's path. The node objects
        // themselves are still shared.
        return this.nodes.clone();
    }


    /**
     * @return <code>true</code> if node should be expanded
     */
    public boolean isExpanded() {
        return this.expanded;
    }


    public int hashCode() {
        // Folds the 64-bit thread id into an int by XORing its halves. For thread 0x100000002 this
        // gives 1 ^ 2 = 3.
        return (int) (this.thread >> 32 ^ this.thread) ^
               this.frame ^
               (this.expanded ? 1 : 0) ^
               Arrays.hashCode(this.nodes);
    }


    public boolean equals(Object obj) {

        // Comparing exact classes means packets of two different subclasses are never equal, even
        // when every field matches.
        if (obj == null || this.getClass() != obj.getClass())
            return false;

        final AbstractVariableExpansionPacket other = (AbstractVariableExpansionPacket) obj;

        return (this.thread == other.thread) &&
               (this.frame == other.frame) &&
               (this.expanded == other.expanded) &&
               Arrays.equals(this.nodes, other.nodes);
    }
}
