/*
 * Inherits the thread id, frame index, expanded flag, node array and stream reading from
 * AbstractVariableExpansionPacket. It contributes only the LOCAL_VARIABLE_EXPANSION_TAG type and
 * dispatch to the handler overload for this class.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;

import java.io.DataInputStream;
import java.io.IOException;

public final class LocalVariableExpansionPacketImpl extends AbstractVariableExpansionPacket
		implements LocalVariableExpansionPacket {
	
	public static LocalVariableExpansionPacketImpl read(final DataInputStream in) throws IOException {
		return new LocalVariableExpansionPacketImpl(in);
	}

	/**
	 * Field reading happens entirely in the superclass, so this type's wire layout matches the
	 * other expansion packets.
	 */
	private LocalVariableExpansionPacketImpl(final DataInputStream in) throws IOException {
		super(in);
	}

	public LocalVariableExpansionPacketImpl(
			final long threadId, 
			final int frameIndex, 
			final boolean isExpanded,
			final VariableTreeNodeImpl[] nodes) {
		
		super(threadId, frameIndex, isExpanded, nodes);
	}

	public void dispatch(final PacketHandler handler) {
		handler.handle(this);
	}

	public DebuggingTag getType() {
		return DebuggingTag.LOCAL_VARIABLE_EXPANSION_TAG;
	}
}
