/*
 * Holds a thread id, a stack frame index, a new expression string and an expression index as a
 * packet tagged CHANGE_EXPRESSION_TAG. write emits them as a long, an int, a modified UTF-8 string
 * and an int. The private stream constructor reads them back in that same order, so the field
 * order on the wire must match on both sides. print renders one labelled line per field.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public final class ChangeExpressionPacketImpl implements ChangeExpressionPacket {
	private final long threadId;
	private final int frameIndex;
	private final String newExpression;
	private final int index;
	
	public static ChangeExpressionPacketImpl read(final DataInputStream in) throws IOException {
		return new ChangeExpressionPacketImpl(in);
	}
	
	/**
	 * This constructor is reached only through read, and readUTF throws EOFException if the stream
	 * ends in the middle of a field.
	 */
	private ChangeExpressionPacketImpl(final DataInputStream in) throws IOException {
		this.threadId = in.readLong();
		this.frameIndex = in.readInt();
		this.newExpression = in.readUTF();
		this.index = in.readInt();
	}

	public ChangeExpressionPacketImpl(final long threadId, final int frameIndex, final String newExpression, final int index) {
		this.threadId = threadId;
		this.frameIndex = frameIndex;
		this.newExpression = newExpression;
		this.index = index;
	}

	public void dispatch(final PacketHandler handler) {
		handler.handle(this);
	}

	public DebuggingTag getType() {
		return DebuggingTag.CHANGE_EXPRESSION_TAG;
	}

	public void write(final DataOutputStream out) throws IOException {
		out.writeLong(this.threadId);
		out.writeInt(this.frameIndex);
		// writeUTF throws on a null expression, and it throws UTFDataFormatException when the
		// encoded text exceeds 65535 bytes.
		out.writeUTF(this.newExpression);
		out.writeInt(this.index);
	}
	
	public void print(final PrintStream stream) {
		stream.println(getType());
		stream.println("    Thread identifier             : " + this.threadId);
		stream.println("    Stack frame index             : " + this.frameIndex);
		stream.println("    New expression                : " + this.newExpression);
		stream.println("    Expression index              : " + this.index);
	}

	public long getThreadId() {
		return this.threadId;
	}

	public int getFrameIndex() {
		return this.frameIndex;
	}

	public String getNewExpression() {
		return this.newExpression;
	}

	public int getExpressionIndex() {
		return this.index;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit thread id into 32 bits by XORing its high and low halves, then XORs in
		// the other fields, with a null expression contributing 0. For example, threadId
		// 0x100000002 gives 1 ^ 2 = 3 before the other fields are mixed in.
		return (int) (this.threadId >> 32 ^ this.threadId) ^ this.frameIndex ^ this.index ^
				(this.newExpression == null ? 0 : this.newExpression.hashCode());
	}

	@Override
	public boolean equals(final Object obj) {
		if ((obj == null) || (getClass() != obj.getClass())) {
			return false;
		}
		
		final ChangeExpressionPacketImpl other = (ChangeExpressionPacketImpl) obj;
		if (this.newExpression == null) { 
			if (other.newExpression != null) {
				return false;
			}
		} else if (!this.newExpression.equals(other.newExpression)) {
			return false;
		}
		
		return (this.threadId == other.threadId) && (this.frameIndex == other.frameIndex) && (this.index == other.index);
	}
}
