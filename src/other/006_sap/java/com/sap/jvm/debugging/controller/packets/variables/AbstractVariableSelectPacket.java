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
 * Base class for implementations of {@link VariableSelectPacket}
 * with the ability to read and write the packet from and to a data stream.
 *
 */
public abstract class AbstractVariableSelectPacket implements VariableSelectPacket {

	/** Thread identifier */
	private final long threadId;
	/** Stack frame index */
	private final int frameIndex;
	/** Select node? */
	private final boolean isSelected;
	/** Nodes on tree path */
	private final VariableTreeNodeImpl[][] nodes;
	
	/**
	 * Creates a new instance by reading its contents from a data stream.
	 * 
	 * @param in data stream
	 * @throws IOException	if there was a problem reading the instance
	 */
	protected AbstractVariableSelectPacket(DataInputStream in) throws IOException {
		// The stream holds the thread id, frame index, selected flag and path count, then for each
		// path its node count followed by its nodes. This must mirror write().
		this.threadId = in.readLong();
		this.frameIndex = in.readInt();
		this.isSelected = in.readBoolean();
		// A negative count at either level rejects the stream. Zero paths, or a path with no
		// nodes, is accepted.
		int variables = in.readInt();
		if (variables < 0) {
			throw new IOException("Invalid number of tree paths: " + variables);
		}
		List<VariableTreeNodeImpl[]> paths = new ArrayList<VariableTreeNodeImpl[]>();
		for (int i = 0; i < variables; i++) {
			int size = in.readInt();
			if (size < 0) {
				throw new IOException("Invalid number of tree nodes: " + size);
			}
			List<VariableTreeNodeImpl> path = new ArrayList<VariableTreeNodeImpl>();
			for (int j = 0; j < size; j++) {
				path.add(new VariableTreeNodeImpl(in));
			}
			paths.add(path.toArray(new VariableTreeNodeImpl[path.size()]));
		}
		// Each inner array is sized to its own path, so paths may differ in length.
		this.nodes = paths.toArray(new VariableTreeNodeImpl[paths.size()][]);
	}
	
	/**
	 * Creates a new instance.
	 * 
	 * @param threadId		thread identifier
	 * @param frameIndex	stack frame index
	 * @param isSelected	select node?
	 * @param nodes			tree nodes on path
	 */
	public AbstractVariableSelectPacket(long threadId, int frameIndex, boolean isSelected, VariableTreeNodeImpl[][] nodes) {
		// Both the outer and the inner arrays are stored as passed, without copying.
		this.threadId = threadId;
		this.frameIndex = frameIndex;
		this.isSelected = isSelected;
		this.nodes = nodes;
	}
	
	/**
	 * Writes this instance to the given data stream.
	 * 
	 * @param out	data stream
	 * @throws IOException	if there was a problem writing to the stream
	 */
	public void write(DataOutputStream out) throws IOException {
		out.writeLong(threadId);
		out.writeInt(frameIndex);
		out.writeBoolean(isSelected);
		// Each length is written before its contents so the reader can size both levels.
		out.writeInt(nodes.length);
		for (int i = 0; i < nodes.length; i++) {
			out.writeInt(nodes[i].length);
			for (int j = 0; j < nodes[i].length; j++) {
				nodes[i][j].write(out);
			}
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void print(PrintStream stream) {
		stream.println(getType());
		stream.println("    Thread identifier             : " + threadId);
		stream.println("    Stack frame index             : " + frameIndex);
		stream.println("    Select node                   : " + (isSelected ? "yes" : "no"));
		// Paths are numbered from 1, and the indentation restarts for each path.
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
	 * {@inheritDoc}
	 */
	public long getThreadId() {
		return threadId;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public int getFrameIndex() {
		return frameIndex;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getPathCount() {
		return nodes.length;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public VariableTreeNode[] getPath(int index) {
		// Only the requested path is copied. An index outside 0 to getPathCount()-1 throws
		// ArrayIndexOutOfBoundsException.
		return nodes[index].clone();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean isSelected() {
		return isSelected;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// deepHashCode and deepEquals compare the inner arrays by content. The plain Arrays
		// versions would compare them by identity.
		return (int)(this.threadId >> 32 ^ this.threadId) ^ this.frameIndex ^ 
			(this.isSelected ? 1 : 0) ^ Arrays.deepHashCode(this.nodes);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		// Comparing exact classes keeps equals symmetric across subclasses.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		AbstractVariableSelectPacket other = (AbstractVariableSelectPacket)obj;
		return (this.threadId == other.threadId) && (this.frameIndex == other.frameIndex) && 
			(this.isSelected == other.isSelected) && Arrays.deepEquals(this.nodes, other.nodes);
	}
}
