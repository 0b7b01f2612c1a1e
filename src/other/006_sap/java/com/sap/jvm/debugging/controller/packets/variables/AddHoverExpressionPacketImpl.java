package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Implementation of {@link AddHoverExpressionPacket}.
 *
 */
public final class AddHoverExpressionPacketImpl implements AddHoverExpressionPacket {

	/** Thread identifier */
	private final long threadId;
	/** Stack frame index */
	private final int frameIndex;
	/** Expression to add */
	private final String expression;
	
	/**
	 * Creates a new {@link AddHoverExpressionPacketImpl} instance by reading its fields from a data stream.
	 * 
	 * @param in	data stream
	 * @return		new {@link AddHoverExpressionPacketImpl} instance
	 * @throws IOException	if there was a problem reading the instance
	 */
	public static AddHoverExpressionPacketImpl read(DataInputStream in) throws IOException {
		// This static factory decodes a packet; the stream constructor is private.
		return new AddHoverExpressionPacketImpl(in);
	}

	/**
	 * Creates a new instance by reading its contents from a data stream.
	 * 
	 * @param in	data stream
	 * @throws IOException	if there was a problem reading the instance
	 */
	private AddHoverExpressionPacketImpl(DataInputStream in) throws IOException {
		// The order is thread id, frame index, then the expression as modified UTF-8. It must
		// match write().
		this.threadId = in.readLong();
		this.frameIndex = in.readInt();
		this.expression = in.readUTF();
	}

	/**
	 * Creates a new instance.
	 * 
	 * @param threadId		thread identifier
	 * @param frameIndex	stack frame index
	 * @param expression	expression to add
	 */
	public AddHoverExpressionPacketImpl(long threadId, int frameIndex, String expression) {
		// Null is accepted here, but such a packet cannot be written.
		this.threadId = threadId;
		this.frameIndex = frameIndex;
		this.expression = expression;
	}

	/**
	 * {@inheritDoc}
	 */
	public void dispatch(PacketHandler handler) {
		handler.handle(this);
	}

	/**
	 * {@inheritDoc}
	 */
	public DebuggingTag getType() {
		return DebuggingTag.ADD_HOVER_EXPRESSION_TAG;
	}

	/**
	 * {@inheritDoc}
	 */
	public void write(DataOutputStream out) throws IOException {
		out.writeLong(this.threadId);
		out.writeInt(this.frameIndex);
		// writeUTF throws on a null expression, and throws UTFDataFormatException above 65535
		// encoded bytes.
		out.writeUTF(this.expression);
	}

	/**
	 * {@inheritDoc}
	 */
	public void print(PrintStream stream) {
		stream.println(getType());
		stream.println("    Thread identifier             : " + this.threadId);
		stream.println("    Stack frame index             : " + this.frameIndex);
		stream.println("    Expression                    : " + this.expression);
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
	public String getExpression() {
		return expression;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// The thread id is folded by XORing its high and low halves. A null expression contributes
		// 0, matching equals.
		return (int)(this.threadId >> 32 ^ this.threadId) ^ this.frameIndex ^ 
			(this.expression == null ? 0 : this.expression.hashCode());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		// Comparing exact classes keeps equals symmetric.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		AddHoverExpressionPacketImpl other = (AddHoverExpressionPacketImpl)obj;
		// The comparison allows null, since only the value constructor can leave the expression
		// null.
		if (this.expression == null) {
			if (other.expression != null) {
				return false;
			}
		} else if (!this.expression.equals(other.expression)) {
			return false;
		}
		return (this.threadId == other.threadId) && (this.frameIndex == other.frameIndex);
	}
}
