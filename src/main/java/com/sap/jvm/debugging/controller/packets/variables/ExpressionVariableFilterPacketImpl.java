/*
 * Reuses AbstractVariableFilterPacket for four display flags (statics, constants, synthetic
 * variables and logical structures) and for reading them from a stream. It adds only the
 * EXPRESSION_VARIABLE_FILTER_TAG type and dispatch to the handler overload for this class.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;

import java.io.DataInputStream;
import java.io.IOException;

public final class ExpressionVariableFilterPacketImpl extends AbstractVariableFilterPacket
		implements ExpressionVariableFilterPacket {
	
	public static ExpressionVariableFilterPacketImpl read(final DataInputStream in) throws IOException {
		return new ExpressionVariableFilterPacketImpl(in);
	}

	private ExpressionVariableFilterPacketImpl(final DataInputStream in) throws IOException {
		super(in);
	}

	public ExpressionVariableFilterPacketImpl(
			final boolean showStatics,
			final boolean showConstants,
			final boolean showSyntheticVariables,
			final boolean showLogicalStructures) {
		
		super(showStatics, showConstants, showSyntheticVariables, showLogicalStructures);
	}

	public void dispatch(final PacketHandler handler) {
		// Overload resolution uses this class's static type to pick the handler method.
		handler.handle(this);
	}

	public DebuggingTag getType() {
		return DebuggingTag.EXPRESSION_VARIABLE_FILTER_TAG;
	}
}
