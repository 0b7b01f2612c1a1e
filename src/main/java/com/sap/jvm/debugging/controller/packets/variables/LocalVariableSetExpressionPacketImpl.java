package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Implementation of a {@link LocalVariableSetExpressionPacket}
 */
public final class LocalVariableSetExpressionPacketImpl extends AbstractVariableSetExpressionPacket implements LocalVariableSetExpressionPacket {

	/**
	 * Constructor for read.
	 * 
	 * @param in The {@link DataInputStream} to read the content for this packet from
	 * @throws IOException If reading for the {@link DataInputStream} fails
	 */
	public static LocalVariableSetExpressionPacketImpl read(final DataInputStream in) throws IOException {
		return new LocalVariableSetExpressionPacketImpl(in);
	}

	/**
	 * Constructor for {@link #read(DataInputStream)}
	 * 
	 * @param in The {@link DataInputStream} to read the content for this packet from
	 * @throws IOException If reading for the {@link DataInputStream} fails
	 */
	private LocalVariableSetExpressionPacketImpl(final DataInputStream in) throws IOException {
		// The superclass reads every field, so this packet's wire layout is whatever
		// AbstractVariableSetExpressionPacket reads and writes.
		super(in);
	}

	/**
	 * Constructor
	 * 
	 * @param threadId The identifier of the thread to select the variable to set the new value for
	 * @param frameIndex The stack frame index of the stack frame to select the variable to set the new value for
	 * @param value The new value to set
	 * @param path An array with the tree node objects in the hierarchy of the variable to set the new value for
	 */
	public LocalVariableSetExpressionPacketImpl(final long threadId, final int frameIndex, final String value, final VariableTreeNodeImpl[] path) {
		super(threadId, frameIndex, value, path);
	}

	//$JL-ACCEPTOR$
	/**
	 * This method calls the <code>handle</code>-method in the provided <code>h</code> with this packet as parameter.
	 * 
	 * @param h The handler for this packet
	 */
	public void dispatch(final PacketHandler h) {
		// Passing this with its own static type selects the handle overload meant for this packet
		// type.
		h.handle(this);
	}

	/**
	 * @return The type of this packet, {@link DebuggingTag#LOCAL_VARIABLE_SET_EXPR_TAG} for this packet type
	 */
	public DebuggingTag getType() {
		// This tag is the only thing separating this packet from LocalVariableSetPacketImpl, whose
		// constructor takes the same arguments, so the two tags must stay different.
		return DebuggingTag.LOCAL_VARIABLE_SET_EXPR_TAG;
	}

}
