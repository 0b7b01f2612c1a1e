/*
 * Holds a request to remove one watched expression, keyed by thread identifier, stack frame index,
 * expression text and the expression's position. The private stream constructor reads the fields
 * in the same order that write emits them (long, int, UTF string, int). The two must change
 * together, or a round trip misreads every later field. dispatch passes the packet to the handler
 * overload for this type, and print dumps each field. equals and hashCode compare all four values.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Implementation of {@link RemoveExpressionPacket}.
 */
public final class RemoveExpressionPacketImpl implements RemoveExpressionPacket {

	/**
	 * All four fields are final and set once by a constructor.
	 */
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
	public static RemoveExpressionPacketImpl read(final DataInputStream in) throws IOException {
		return new RemoveExpressionPacketImpl(in);
	}

	/**
	 * Constructor for read.
	 * 
	 * @param in The stream to read the packet from
	 * @throws IOException If reading for the {@link DataInputStream} fails
	 */
	// $JL-MUST_CALL_SUPER$
	private RemoveExpressionPacketImpl(final DataInputStream in) throws IOException {
		// The read order must mirror write; reading the int before the long would shift every
		// following byte.
		this.threadId = in.readLong();
		this.frameIndex = in.readInt();
		this.expression = in.readUTF();
		this.index = in.readInt();
	}

	/*
	 * Public constructor
	 */
	public RemoveExpressionPacketImpl(final long threadId, final int frameIndex, final String expression, final int index) {
		this.threadId = threadId;
		this.frameIndex = frameIndex;
		this.expression = expression;
		this.index = index;
	}

	//$JL-ACCEPTOR$
	public void dispatch(final PacketHandler h) {
		h.handle(this);
	}

	public DebuggingTag getType() {
		return DebuggingTag.REMOVE_EXPRESSION_TAG;
	}

	/**
	 * expression must be non-null here, since DataOutputStream.writeUTF throws on null and on
	 * strings longer than 65535 encoded bytes.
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
		// Folds the long's upper 32 bits onto its lower ones before truncating, e.g. threadId
		// 0x1_00000005 gives 5 ^ 1 = 4. It then XORs in frameIndex, index and the expression hash
		// (0 for null), so equal packets always hash alike.
		return (int) (this.threadId >> 32 ^ this.threadId) ^ this.frameIndex ^ index ^ (expression == null ? 0 : expression.hashCode());
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj != null && this.getClass() == obj.getClass()) {
			final RemoveExpressionPacketImpl other = (RemoveExpressionPacketImpl) obj;

			// Two null expressions count as equal; a null against a non-null does not.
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
