package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;

/**
 * Implementation of {@link RemoveLogicalStructurePacket}.
 */
public final class RemoveLogicalStructuresPacketImpl implements RemoveLogicalStructurePacket {

	private final String[] classNames;

	/**
	 * Constructor for read.
	 * 
	 * @param in The {@link DataInputStream} to read the content for this packet from
	 * @throws IOException If reading for the {@link DataInputStream} fails
	 */
	public static RemoveLogicalStructuresPacketImpl read(final DataInputStream in) throws IOException {
		return new RemoveLogicalStructuresPacketImpl(in);
	}

	/**
	 * Constructor for read.
	 * 
	 * @param in The {@link DataInputStream} to read the content for this packet from
	 * @throws IOException If reading for the {@link DataInputStream} fails
	 */
	// $JL-MUST_CALL_SUPER$
	private RemoveLogicalStructuresPacketImpl(final DataInputStream in) throws IOException {
		// The leading int sets the array size. Zero yields no entries, and a negative value throws
		// NegativeArraySizeException before any name is read.
		final int size = in.readInt();
		this.classNames = new String[size];
		for (int i = 0; i < size; i++) {
			this.classNames[i] = in.readUTF();
		}
	}

	/*
	 * Public constructor
	 */
	public RemoveLogicalStructuresPacketImpl(final String[] classNames) {
		// A defensive copy means the caller's array can change afterwards without affecting the
		// packet. A null argument throws NullPointerException.
		this.classNames = classNames.clone();
	}

	//$JL-ACCEPTOR$
	public void dispatch(final PacketHandler handler) {
		handler.handle(this);
	}

	public DebuggingTag getType() {
		return DebuggingTag.REMOVE_LOGICAL_STRUCTURES_TAG;
	}

	public void write(final DataOutputStream out) throws IOException {
		// The count is written first, then each name with writeUTF, the order the read constructor
		// consumes. A null element throws NullPointerException.
		out.writeInt(this.classNames.length);
		for (int i = 0; i < this.classNames.length; i++) {
			out.writeUTF(this.classNames[i]);
		}
	}

	public void print(final PrintStream stream) {
		stream.println(this.getType());
		for (int i = 0; i < this.classNames.length; i++) {
			stream.println("    " + i + ". Logical Structure Definition: " + this.classNames[i]);
		}
	}

	public int getNumberOfLogicalStructures() {
		return this.classNames.length;
	}

	public String getClassName(final int index) {
		return this.classNames[index];
	}

	@Override
	public int hashCode() {
		// The hash is content-based, consistent with the Arrays.equals comparison in equals.
		return Arrays.hashCode(this.classNames);
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj != null && this.getClass() == obj.getClass()) {
			final RemoveLogicalStructuresPacketImpl other = (RemoveLogicalStructuresPacketImpl) obj;
			return Arrays.equals(this.classNames, other.classNames);
		}
		return false;
	}

}
