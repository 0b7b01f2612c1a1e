/*
 * Carries an int array of expression indices as a packet tagged EVAL_EXPRESSION_TAG. It is encoded
 * as a count followed by each index as a four-byte int. read and write mirror each other, and
 * equality compares the arrays element by element.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;

public class EvalExpressionPacketImpl implements EvalExpressionPacket {
	private final int[] expressionIndices;
	
	public static EvalExpressionPacketImpl read(final DataInputStream in) throws IOException {
		return new EvalExpressionPacketImpl(in);
	}
	
	private EvalExpressionPacketImpl(final DataInputStream in) throws IOException {
		final int numberOfIndices = in.readInt();
		this.expressionIndices = new int[numberOfIndices];
		for (int i = 0; i < this.expressionIndices.length; i++) {
			this.expressionIndices[i] = in.readInt();
		}
	}

	public EvalExpressionPacketImpl(final int[] expressionIndices) {
		// Stores the caller's array without copying it, so later changes to that array show up in
		// this packet's encoding, equality and hash code.
		this.expressionIndices = expressionIndices;
	}

	public void dispatch(final PacketHandler handler) {
		handler.handle(this);
	}

	public DebuggingTag getType() {
		return DebuggingTag.EVAL_EXPRESSION_TAG;
	}

	public void write(final DataOutputStream out) throws IOException {
		out.writeInt(this.expressionIndices.length);
		for (final int index : this.expressionIndices) {
			out.writeInt(index);
		}
	}
	
	public void print(final PrintStream stream) {
		stream.println(getType());
		stream.println("    Expression indices: " + Arrays.toString(this.expressionIndices));
	}
	
	@Override
	public int hashCode() {
		return Arrays.hashCode(this.expressionIndices);
	}
	
	@Override
	public boolean equals(final Object obj) {
		// instanceof returns false for null, so no separate null check is needed.
		if (!(obj instanceof EvalExpressionPacketImpl)) {
			return false;
		}
		
		return Arrays.equals(((EvalExpressionPacketImpl) obj).expressionIndices, this.expressionIndices);
	}

	public int[] getExpressionIndices() {
		// Returns the internal array itself rather than a copy.
		return this.expressionIndices;
	}
}
