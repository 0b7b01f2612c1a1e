package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;

/**
 * Implementation of the {@link RemoveDetailFormattersPacket} interface
 * 
 */
public final class RemoveDetailFormattersPacketImpl implements RemoveDetailFormattersPacket {

	private final String[] classNames;

	/**
	 * Constructor for read.
	 * 
	 * @param in The {@link DataInputStream} to read the content for this packet from
	 * @throws IOException If reading for the {@link DataInputStream} fails
	 */
	public static RemoveDetailFormattersPacketImpl read(final DataInputStream in) throws IOException {
		return new RemoveDetailFormattersPacketImpl(in);
	}

	/**
	 * Constructor for read.
	 * 
	 * @param in The {@link DataInputStream} to read the content for this packet from
	 * @throws IOException If reading for the {@link DataInputStream} fails
	 */
	// $JL-MUST_CALL_SUPER$
	private RemoveDetailFormattersPacketImpl(final DataInputStream in) throws IOException {
		// The count is an int written by write. Zero gives an empty list, and a negative count
		// makes the array allocation throw NegativeArraySizeException.
		final int size = in.readInt();
		this.classNames = new String[size];
		for (int i = 0; i < size; i++) {
			this.classNames[i] = in.readUTF();
		}
	}

	/*
	 * Public constructor
	 */
	public RemoveDetailFormattersPacketImpl(final String[] classNames) {
		// The array is cloned so later changes to the caller's array cannot alter the packet. A
		// null array throws NullPointerException here.
		this.classNames = classNames.clone();
	}

	//$JL-ACCEPTOR$
	public void dispatch(final PacketHandler handler) {
		handler.handle(this);
	}

	public DebuggingTag getType() {
		return DebuggingTag.REMOVE_DETAIL_FORMATTERS_TAG;
	}

	public void write(final DataOutputStream out) throws IOException {
		// The layout is an int count followed by that many writeUTF strings, the exact order the
		// read constructor expects. A null element throws NullPointerException.
		out.writeInt(this.classNames.length);
		for (int i = 0; i < this.classNames.length; i++) {
			out.writeUTF(this.classNames[i]);
		}
	}

	public void print(final PrintStream stream) {
		stream.println(this.getType());
		for (int i = 0; i < this.classNames.length; i++) {
			stream.println("    " + i + ". Detail Formatter            : " + this.classNames[i]);
		}
	}

	public int getNumberOfFormatters() {
		return classNames.length;
	}

	public String getClassName(final int index) {
		return classNames[index];
	}

	@Override
	public int hashCode() {
		// The hash is content-based, matching the Arrays.equals check in equals.
		return Arrays.hashCode(this.classNames);
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj != null && this.getClass() == obj.getClass()) {
			final RemoveDetailFormattersPacketImpl other = (RemoveDetailFormattersPacketImpl) obj;
			return Arrays.equals(this.classNames, other.classNames);
		}
		return false;
	}

}
