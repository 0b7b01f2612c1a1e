package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The four flags and their wire format come from AbstractVariableFilterPacket; this class fixes
 * the tag and handler overload.
 */
public final class LocalVariableFilterPacketImpl extends AbstractVariableFilterPacket
		implements LocalVariableFilterPacket {
	
	public static LocalVariableFilterPacketImpl read(final DataInputStream in) throws IOException {
		return new LocalVariableFilterPacketImpl(in);
	}

	private LocalVariableFilterPacketImpl(final DataInputStream in) throws IOException {
		super(in);
	}

	public LocalVariableFilterPacketImpl(
			final boolean showStatics,
			final boolean showConstants,
			final boolean showSyntheticVariables,
			final boolean showLogicalStructures) {
		
		super(showStatics, showConstants, showSyntheticVariables, showLogicalStructures);
	}

	/**
	 * Kept per class: the handle overload is chosen from the static type of this.
	 */
	public void dispatch(final PacketHandler handler) {
		handler.handle(this);
	}

	public DebuggingTag getType() {
		return DebuggingTag.LOCAL_VARIABLE_FILTER_TAG;
	}
}
