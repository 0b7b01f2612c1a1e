/*
 * Reuses AbstractVariableSelectPacket for the thread id, frame index, selected flag and
 * two-dimensional node array, and for reading them from a stream. It adds only the
 * EXPRESSION_VARIABLE_SELECT_TAG type and handler dispatch for this class.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;

import java.io.DataInputStream;
import java.io.IOException;

public final class ExpressionVariableSelectPacketImpl extends AbstractVariableSelectPacket
		implements ExpressionVariableSelectPacket {

	/**
	 * The stream constructor is private, so read is the only way to build an instance from a
	 * stream.
	 */
	public static ExpressionVariableSelectPacketImpl read(final DataInputStream in) throws IOException {
		return new ExpressionVariableSelectPacketImpl(in);
	}

	private ExpressionVariableSelectPacketImpl(final DataInputStream in) throws IOException {
		super(in);
	}

	public ExpressionVariableSelectPacketImpl(
			final long threadId, 
			final int frameIndex, 
			final boolean isSelected,
			final VariableTreeNodeImpl[][] nodes) {
		
		super(threadId, frameIndex, isSelected, nodes);
	}

	public void dispatch(final PacketHandler handler) {
		handler.handle(this);
	}

	public DebuggingTag getType() {
		return DebuggingTag.EXPRESSION_VARIABLE_SELECT_TAG;
	}
}
