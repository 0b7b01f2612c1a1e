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
 * Base class for implementations of {@link VariableSetExpressionPacket} with the ability
 * to read and write the packet from and to a data stream.
 *
 */
public abstract class AbstractVariableSetExpressionPacket implements VariableSetExpressionPacket {

	/** Thread identifier */
	private final long threadId;
	/** Stack frame index */
	private final int frameIndex;
	/** Expression to set */
	private final String expression;
	/** Tree nodes on path to variable node */
	private final VariableTreeNodeImpl[] nodes;
	
	/**
	 * Creates a new instance by reading its contents from a data stream.
	 * 
	 * @param in	data stream
	 * @throws IOException	if there was a problem reading the instance
	 */
	protected AbstractVariableSetExpressionPacket(DataInputStream in) throws IOException {
		// The order is thread id, frame index, expression, node count, then the nodes. It must
		// match write().
		this.threadId = in.readLong();
		this.frameIndex = in.readInt();
		// readUTF reads a 2-byte length followed by modified UTF-8, so an expression read from a
		// stream is never null.
		this.expression = in.readUTF();
		int size = in.readInt();
		// A negative node count means a corrupt stream. Zero gives an empty path.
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
	 * @param expression	expression to set
	 * @param nodes			tree nodes on path
	 */
	public AbstractVariableSetExpressionPacket(long threadId, int frameIndex, String expression, VariableTreeNodeImpl[] nodes) {
		// The path array is stored as passed, not copied.
		this.threadId = threadId;
		this.frameIndex = frameIndex;
		this.expression = expression;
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
		// writeUTF accepts at most 65535 encoded bytes and throws UTFDataFormatException beyond
		// that. The expression must be non-null here.
		out.writeUTF(expression);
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
		stream.println("    Expression to set             : " + expression);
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
		// The stored array itself is returned, so writes to it change this packet's path.
		return nodes;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getExpression() {
		return expression;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// A null expression hashes to a fixed constant, which matches equals treating two null
		// expressions as equal.
		return (int)(this.threadId >> 32 ^ this.threadId) ^ this.frameIndex ^ 
			(this.expression == null ? 0x25 : this.expression.hashCode()) ^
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
		AbstractVariableSetExpressionPacket other = (AbstractVariableSetExpressionPacket)obj;
		// The comparison allows null, which can only come from the value constructor because
		// readUTF never yields null.
		if (this.expression == null) {
			if (other.expression != null) {
				return false;
			}
		} else if (!this.expression.equals(other.expression)) {
			return false;
		}
		return (this.threadId == other.threadId) && (this.frameIndex == other.frameIndex) &&
			Arrays.equals(this.nodes, other.nodes);
	}
}
