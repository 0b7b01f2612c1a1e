/*
 * Shares the thread id, frame index, expanded flag, node array and stream reading with the other
 * expansion packets through AbstractVariableExpansionPacket. It differs from them only in the
 * HOVER_EXPRESSION_EXPANSION_TAG type and in dispatching to the handler overload for this class.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;

import java.io.DataInputStream;
import java.io.IOException;

public final class HoverExpressionExpansionPacketImpl extends AbstractVariableExpansionPacket
		implements HoverExpressionExpansionPacket {
	
	public static HoverExpressionExpansionPacketImpl read(final DataInputStream in) throws IOException {
		return new HoverExpressionExpansionPacketImpl(in);
	}

	private HoverExpressionExpansionPacketImpl(final DataInputStream in) throws IOException {
		super(in);
	}

	public HoverExpressionExpansionPacketImpl(
			final long threadId, 
			final int frameIndex, 
			final boolean isExpanded,
			final VariableTreeNodeImpl[] nodes) {
		
		super(threadId, frameIndex, isExpanded, nodes);
	}

	public void dispatch(final PacketHandler handler) {
		// Calling handle from here binds to the overload taking this concrete class.
		handler.handle(this);
	}

	public DebuggingTag getType() {
		return DebuggingTag.HOVER_EXPRESSION_EXPANSION_TAG;
	}
}
