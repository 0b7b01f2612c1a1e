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
 * Packet signalling that a number of nodes of a variable expansion tree
 * should be selected.
 */
public abstract class AbstractVariableSelectPacket implements VariableSelectPacket {

    private final long thread;
    private final int frame;
    private final boolean selected;
    private final VariableTreeNodeImpl[][] nodes;


    /**
     * Reads the packet from the passed data input stream. Since this
     * constructor performs reading from the data input stream, it should be
     * called only from the assiciated <code>read</code> method in the
     * subclass where the subclass has to define this method as public
     * 
     */
    protected AbstractVariableSelectPacket(DataInputStream in) throws IOException {

        // Layout: thread id, frame index, select flag, path count, then for each path its node
        // count followed by its nodes.
        thread = in.readLong();
        frame = in.readInt();
        selected = in.readBoolean();

        final int variables = in.readInt();
        // Both the path count and each node count must be non-negative. Zero paths, or a path with
        // zero nodes, are accepted.
        if (variables < 0)
            throw new IOException("Invalid number of tree paths: " + variables);

        final List<VariableTreeNodeImpl[]> paths = new ArrayList<VariableTreeNodeImpl[]>();

        for (int i = 0; i < variables; i++) {
            final int size = in.readInt();
            if (size < 0)
                throw new IOException("Invalid number of tree nodes: " + size);

            final List<VariableTreeNodeImpl> path = new ArrayList<VariableTreeNodeImpl>();

            for (int j = 0; j < size; j++)
                path.add(new VariableTreeNodeImpl(in));

            paths.add(path.toArray(new VariableTreeNodeImpl[path.size()]));
        }

        // Produces an array of arrays whose rows may differ in length, one row per path.
        nodes = paths.toArray(new VariableTreeNodeImpl[paths.size()][]);
    }


    /**
     * Creates a new packet for the specified thread, stack frame and tree
     * paths.
     */
    public AbstractVariableSelectPacket(long threadId, int frameIndex, boolean update, VariableTreeNodeImpl[][] treePaths) {
        this.thread = threadId;
        this.frame = frameIndex;
        this.selected = update;
        this.nodes = treePaths;
    }


    public void write(DataOutputStream out) throws IOException {
        out.writeLong(thread);
        out.writeInt(frame);
        out.writeBoolean(selected);

        // The outer count goes first, and each path is prefixed by its own length so the reader
        // knows where it ends.
        out.writeInt(nodes.length);

        for (int i = 0; i < nodes.length; i++) {
            out.writeInt(nodes[i].length);

            for (int j = 0; j < nodes[i].length; j++)
                nodes[i][j].write(out);
        }
    }


    /**
     * {@inheritDoc}
     */
    public void print(PrintStream stream) {
        stream.println(getType());
        stream.println("    Thread identifier             : " + thread);
        stream.println("    Stack frame index             : " + frame);
        stream.println("    Select node                   : " + (selected ? "yes" : "no"));

        // Paths are numbered from 1 in the output, and each path starts its indentation over
        // again.
        for (int i = 0; i < nodes.length; i++) {
            stream.println("    " + (i + 1) + ". Tree path:");
            String indent = "    ";

            for (int j = 0; j < nodes[i].length; j++) {
                indent += "    ";
                nodes[i][j].print(stream, indent);
            }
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
     * @return Number of tree paths
     */
    public int getPathCount() {
        return this.nodes.length;
    }


    /**
     * @param index Index of requested tree path
     * @return Requested tree path
     */
    public VariableTreeNode[] getPath(int index) {
        // The index must lie between 0 and getPathCount() - 1, otherwise
        // ArrayIndexOutOfBoundsException is thrown. The copy protects only the order of the path,
        // not its nodes.
        return this.nodes[index].clone();
    }


    /**
     * @return <code>true</code> if node should be selected
     */
    public boolean isSelected() {
        return this.selected;
    }


    public int hashCode() {
        // The deep variants are needed because the elements are arrays. The plain variants would
        // use the inner arrays' identity, so equal paths held in distinct arrays would differ.
        return (int) (this.thread >> 32 ^ this.thread) ^
               this.frame ^
               (this.selected ? 1 : 0) ^
               Arrays.deepHashCode(this.nodes);
    }


    public boolean equals(Object obj) {

        if (obj == null || this.getClass() != obj.getClass())
            return false;

        final AbstractVariableSelectPacket other = (AbstractVariableSelectPacket) obj;

        return (this.thread == other.thread) &&
               (this.frame == other.frame) &&
               (this.selected == other.selected) &&
               Arrays.deepEquals(this.nodes, other.nodes);
    }
}
