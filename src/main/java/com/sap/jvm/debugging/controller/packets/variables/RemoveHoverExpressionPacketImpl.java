/*
 * Carries a request to remove one expression from the hover view, identified by thread, stack
 * frame index, expression text and index. Its fields, stream layout, printing and value comparison
 * match RemoveExpressionPacketImpl. The two types differ by the type tag returned and by which
 * handler overload dispatch selects. The stream constructor and write share one field order (long,
 * int, UTF string, int), so editing one requires editing the other.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Implementation of {@link RemoveHoverExpressionPacket}.
 */
public final class RemoveHoverExpressionPacketImpl implements RemoveHoverExpressionPacket {

	private final long threadId;
	private final int frameIndex;
	private final String expression;
	private final int index;

	/**
	 * Constructor for read.
	 * 
	 * @param in The {@link DataInputStream} to read the content for this packet from
	 * @throws IOException If reading for the {@link DataInputStream} fails
	 */
	public static RemoveHoverExpressionPacketImpl read(final DataInputStream in) throws IOException {
		return new RemoveHoverExpressionPacketImpl(in);
	}

	/**
	 * Constructor for read.
	 * 
	 * @param in The stream to read the packet from
	 * @throws IOException If reading for the {@link DataInputStream} fails
	 */
	// $JL-MUST_CALL_SUPER$
	private RemoveHoverExpressionPacketImpl(final DataInputStream in) throws IOException {
		// Must read in the exact sequence that write uses below, or the remaining fields are
		// misaligned.
		this.threadId = in.readLong();
		this.frameIndex = in.readInt();
		this.expression = in.readUTF();
		this.index = in.readInt();
	}

	/*
	 * Public constructor
	 */
	public RemoveHoverExpressionPacketImpl(final long threadId, final int frameIndex, final String expression, final int index) {
		this.threadId = threadId;
		this.frameIndex = frameIndex;
		this.expression = expression;
		this.index = index;
	}

	//$JL-ACCEPTOR$
	public void dispatch(final PacketHandler h) {
		// The static type of this picks the handler's overload for hover-expression removal.
		h.handle(this);
	}

	public DebuggingTag getType() {
		return DebuggingTag.REMOVE_HOVER_EXPRESSION_TAG;
	}

	/**
	 * Throws if expression is null, because writeUTF cannot encode null, even though equals and
	 * hashCode accept a null expression.
	 */
	public void write(final DataOutputStream out) throws IOException {
		out.writeLong(this.threadId);
		out.writeInt(frameIndex);
		out.writeUTF(this.expression);
		out.writeInt(this.index);
	}

	public void print(final PrintStream stream) {
		stream.println(this.getType());
		stream.println("    Thread identifier             : " + this.threadId);
		stream.println("    Stack frame index             : " + frameIndex);
		stream.println("    Expression                    : " + this.expression);
		stream.println("    Expression index              : " + this.index);
	}

	public long getThreadId() {
		return this.threadId;
	}

	public int getFrameIndex() {
		return this.frameIndex;
	}

	public String getExpression() {
		return this.expression;
	}

	public int getExpressionIndex() {
		return this.index;
	}

	@Override
	public int hashCode() {
		// For example, threadId 7, frameIndex 2 and index 3 give 7 ^ 2 ^ 3 = 6 before the
		// expression hash is mixed in; XOR makes swapped frameIndex and index collide, and equals
		// tells them apart.
		return (int) (this.threadId >> 32 ^ this.threadId) ^ this.frameIndex ^ index ^ (expression == null ? 0 : expression.hashCode());
	}

	@Override
	public boolean equals(final Object obj) {
		// Exact class comparison keeps equals symmetric with any other packet type.
		if (obj != null && this.getClass() == obj.getClass()) {
			final RemoveHoverExpressionPacketImpl other = (RemoveHoverExpressionPacketImpl) obj;

			if (expression == null) {
				if (other.expression != null) {
					return false;
				}
			} else if (!expression.equals(other.expression)) {
				return false;
			}

			return this.threadId == other.threadId && this.frameIndex == other.frameIndex && this.index == other.index;
		}
		return false;
	}

}
