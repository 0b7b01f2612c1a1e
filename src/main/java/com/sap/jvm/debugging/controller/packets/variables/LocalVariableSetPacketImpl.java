package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * This implementation of the {@link LocalVariableSetPacket} interface is used to set the value of a local variable.
 * 
 * @see AbstractVariableSetPacket
 * 
 */
public final class LocalVariableSetPacketImpl extends AbstractVariableSetPacket implements LocalVariableSetPacket {

	/**
	 * Constructor for read.
	 * 
	 * @param in The {@link DataInputStream} to read the content for this packet from
	 * @throws IOException If reading for the {@link DataInputStream} fails
	 */
	public static LocalVariableSetPacketImpl read(final DataInputStream in) throws IOException {
		return new LocalVariableSetPacketImpl(in);
	}

	/**
	 * Constructor for read.
	 * 
	 * @param in The {@link DataInputStream} to read the content for this packet from
	 * @throws IOException If reading for the {@link DataInputStream} fails
	 */
	private LocalVariableSetPacketImpl(final DataInputStream in) throws IOException {
		// The superclass reads all fields, so the wire layout is the one AbstractVariableSetPacket
		// reads and writes.
		super(in);
	}

	/*
	 * Public constructor
	 */
	public LocalVariableSetPacketImpl(final long threadId, final int frameIndex, final String value, final VariableTreeNodeImpl[] path) {
		super(threadId, frameIndex, value, path);
	}

	//$JL-ACCEPTOR$
	public void dispatch(final PacketHandler handler) {
		// The static type of this picks the handle overload for literal-value local set packets.
		handler.handle(this);
	}

	public DebuggingTag getType() {
		// This tag is what tells this packet apart from LocalVariableSetExpressionPacketImpl,
		// which carries the same fields.
		return DebuggingTag.LOCAL_VARIABLE_SET_TAG;
	}

}
