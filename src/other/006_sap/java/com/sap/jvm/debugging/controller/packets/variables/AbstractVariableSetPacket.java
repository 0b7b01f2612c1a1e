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
 * Base class for implementations of {@link VariableSetPacket} with the ability to read
 * and write the packet from and to a data stream.
 *
 */
public abstract class AbstractVariableSetPacket implements VariableSetPacket {

	/** Thread identifier */
	private final long threadId;
	/** Stack frame index */
	private final int frameIndex;
	/** New value of the given variable */
	private final String value;
	/** Tree nodes on path to variable node */
	private final VariableTreeNodeImpl[] nodes;
	
	/**
	 * Creates a new instance by reading its contents from a data stream.
	 * 
	 * @param in	data stream
	 * @throws IOException	if there was a problem reading the instance
	 */
	protected AbstractVariableSetPacket(DataInputStream in) throws IOException {
		// The order is thread id, frame index, value, node count, then the nodes. It must match
		// write().
		this.threadId = in.readLong();
		this.frameIndex = in.readInt();
		// The value comes from modified UTF-8 with a 2-byte length prefix, so it is never null
		// when read from a stream.
		this.value = in.readUTF();
		int size = in.readInt();
		// A negative count means a corrupt stream. Zero gives an empty path.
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
	 * @param value			new value of the given variable
	 * @param nodes			tree nodes on path
	 */
	public AbstractVariableSetPacket(long threadId, int frameIndex, String value, VariableTreeNodeImpl[] nodes) {
		// The path array is stored as passed, not copied.
		this.threadId = threadId;
		this.frameIndex = frameIndex;
		this.value = value;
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
		// The value must be non-null and encode to at most 65535 bytes, or writeUTF throws.
		out.writeUTF(value);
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
		stream.println("    Value to set                  : " + value);
		stream.println("    Tree path:");
		// Each node is indented one step deeper than the node before it.
		String indent = "    ";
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
		// The clone protects the stored path's slots. The nodes themselves are shared.
		return nodes.clone();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getValue() {
		return value;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// A null value hashes to a fixed constant, consistent with equals treating two nulls as
		// equal.
		return (int)(this.threadId >> 32 ^ this.threadId) ^ this.frameIndex ^ 
			(this.value == null ? 0x25 : this.value.hashCode()) ^
			Arrays.hashCode(this.nodes);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		AbstractVariableSetPacket other = (AbstractVariableSetPacket)obj;
		// The comparison allows null, since only the value constructor can leave the value null.
		if (this.value == null) {
			if (other.value != null) {
				return false;
			}
		} else if (!this.value.equals(other.value)) {
			return false;
		}
		return (this.threadId == other.threadId) && (this.frameIndex == other.frameIndex) &&
			Arrays.equals(this.nodes, other.nodes);
	}
}
