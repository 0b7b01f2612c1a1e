/*
 * Reuses AbstractVariableSetPacket for the thread id, frame index, value string and node array,
 * and for reading them from a stream. It adds only the EXPRESSION_VARIABLE_SET_TAG type and
 * dispatch to the handler overload for this class.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;

import java.io.DataInputStream;
import java.io.IOException;

public final class ExpressionVariableSetPacketImpl extends AbstractVariableSetPacket
		implements ExpressionVariableSetPacket {
	
	public static ExpressionVariableSetPacketImpl read(final DataInputStream in) throws IOException {
		return new ExpressionVariableSetPacketImpl(in);
	}

	private ExpressionVariableSetPacketImpl(final DataInputStream in) throws IOException {
		super(in);
	}

	public ExpressionVariableSetPacketImpl(
			final long threadId, 
			final int frameIndex, 
			final String value,
			final VariableTreeNodeImpl[] nodes) {
		
		super(threadId, frameIndex, value, nodes);
	}

	public void dispatch(final PacketHandler handler) {
		// Overload resolution on this class's static type picks the handler method.
		handler.handle(this);
	}

	public DebuggingTag getType() {
		return DebuggingTag.EXPRESSION_VARIABLE_SET_TAG;
	}
}
