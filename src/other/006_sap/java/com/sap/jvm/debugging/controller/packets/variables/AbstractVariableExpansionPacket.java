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
 * Base class for implementations of {@link VariableExpansionPacket} with the ability to read
 * and write the packet from and to a data stream.
 *
 */
public abstract class AbstractVariableExpansionPacket implements VariableExpansionPacket {

	/** Thread identifier */
	private final long threadId;
	/** Stack frame index */
	private final int frameIndex;
	/** Expand node? */
	private final boolean isExpanded;
	/** Node on tree path */
	private final VariableTreeNodeImpl[] nodes;
	
	/**
	 * Creates a new instance by reading its contents from a data stream.
	 * 
	 * @param in	data stream
	 * @throws IOException	if there was a problem reading the instance
	 */
	protected AbstractVariableExpansionPacket(DataInputStream in) throws IOException {
		// Fields are read in the same order write() emits them: thread id, frame index, expanded
		// flag, node count, then the nodes. Changing one side without the other misaligns every
		// later field.
		this.threadId = in.readLong();
		this.frameIndex = in.readInt();
		this.isExpanded = in.readBoolean();
		// A negative count can only come from a corrupt or misaligned stream, so it is rejected. A
		// count of zero gives an empty path.
		int size = in.readInt();
		if (size < 0) {
			throw new IOException("Invalid number of tree nodes: " + size);
		}
		List<VariableTreeNodeImpl> path = new ArrayList<VariableTreeNodeImpl>();
		for (int i = 0; i < size; i++) {
			path.add(new VariableTreeNodeImpl(in));
		}
		this.nodes = path.toArray(new VariableTreeNodeImpl[path.size()]);
	}

	/**
	 * Creates a new instance.
	 * 
	 * @param threadId		thread identifier
	 * @param frameIndex	stack frame index
	 * @param isExpanded	expand node?
	 * @param nodes			tree nodes on path
	 */
	public AbstractVariableExpansionPacket(long threadId, int frameIndex, boolean isExpanded, VariableTreeNodeImpl[] nodes) {
		// The array is stored as passed, not copied, so later changes by the caller show up in
		// this packet.
		this.threadId = threadId;
		this.frameIndex = frameIndex;
		this.isExpanded = isExpanded;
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
		out.writeBoolean(isExpanded);
		out.writeInt(nodes.length);
		for (int i = 0; i < nodes.length; i++) {
			nodes[i].write(out);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void print(PrintStream stream) {
		stream.println(getType());
		stream.println("    Thread identifier             : " + threadId);
		stream.println("    Stack frame index             : " + frameIndex);
		stream.println("    Expand node                   : " + (isExpanded ? "yes" : "no"));
		stream.println("    Tree path:");
		String indent = "    ";
		// Each node is indented one step deeper than the one before it, so the first node gets 8
		// spaces and the second 12.
		for (int i = 0; i < nodes.length; i++) {
			indent += "    ";
			nodes[i].print(stream, indent);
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
	public VariableTreeNode[] getPath() {
		// The clone stops callers from replacing entries of the stored path. The node objects
		// themselves are still shared.
		return nodes.clone();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean isExpanded() {
		return isExpanded;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// XORing the high and low halves folds the 64-bit thread id into 32 bits. This gives the
		// same low 32 bits as Long.hashCode.
		return (int)(this.threadId >> 32 ^ this.threadId) ^ 
			this.frameIndex ^ (this.isExpanded ? 1 : 0) ^ 
			Arrays.hashCode(this.nodes);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		// Comparing exact classes keeps equals symmetric. Packets of two different subclasses are
		// never equal, even when all their fields match.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		AbstractVariableExpansionPacket other = (AbstractVariableExpansionPacket)obj;
		return (this.threadId == other.threadId) && (this.frameIndex == other.frameIndex) && 
			(this.isExpanded == other.isExpanded) && Arrays.equals(this.nodes, other.nodes);
	}
}
