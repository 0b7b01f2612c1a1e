/*
 * Inherits the thread id, frame index, selected flag, two-dimensional node array and stream
 * reading from AbstractVariableSelectPacket. It contributes only the LOCAL_VARIABLE_SELECT_TAG
 * type and dispatch to this class's handler overload.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;

import java.io.DataInputStream;
import java.io.IOException;

public final class LocalVariableSelectPacketImpl extends AbstractVariableSelectPacket
		implements LocalVariableSelectPacket {

	public static LocalVariableSelectPacketImpl read(final DataInputStream in) throws IOException {
		return new LocalVariableSelectPacketImpl(in);
	}

	private LocalVariableSelectPacketImpl(final DataInputStream in) throws IOException {
		super(in);
	}

	public LocalVariableSelectPacketImpl(
			final long threadId, 
			final int frameIndex, 
			final boolean isSelected,
			final VariableTreeNodeImpl[][] nodes) {
		
		super(threadId, frameIndex, isSelected, nodes);
	}

	public void dispatch(final PacketHandler handler) {
		// Calling handle from here binds to the overload taking this concrete class.
		handler.handle(this);
	}

	public DebuggingTag getType() {
		return DebuggingTag.LOCAL_VARIABLE_SELECT_TAG;
	}
}
