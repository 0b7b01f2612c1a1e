/*
 * Reuses AbstractVariableSetExpressionPacket for the thread id, frame index, expression string and
 * node array, and for reading them from a stream. It adds only the
 * EXPRESSION_VARIABLE_SET_EXPR_TAG type and dispatch to the handler overload for this class.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;

import java.io.DataInputStream;
import java.io.IOException;

public final class ExpressionVariableSetExpressionPacketImpl extends AbstractVariableSetExpressionPacket
		implements ExpressionVariableSetExpressionPacket {

	public static ExpressionVariableSetExpressionPacketImpl read(final DataInputStream in) throws IOException {
		return new ExpressionVariableSetExpressionPacketImpl(in);
	}

	private ExpressionVariableSetExpressionPacketImpl(final DataInputStream in) throws IOException {
		// All field reading is delegated to the superclass, so the wire layout is defined there
		// and not here.
		super(in);
	}

	public ExpressionVariableSetExpressionPacketImpl(
			final long threadId, 
			final int frameIndex, 
			final String expression,
			final VariableTreeNodeImpl[] nodes) {
		
		super(threadId, frameIndex, expression, nodes);
	}

	public void dispatch(final PacketHandler handler) {
		handler.handle(this);
	}

	public DebuggingTag getType() {
		return DebuggingTag.EXPRESSION_VARIABLE_SET_EXPR_TAG;
	}
}
