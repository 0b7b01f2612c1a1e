/*
 * Stateless packet. read consumes no input and returns a new instance, dispatch routes it to the
 * matching handler overload, and getType supplies its tag.
 */
package com.sap.jvm.debugging.controller.packets;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Tells the other side that the session shuts down. The packet has an empty body.
 */
public final class ShutdownPacketImpl implements ShutdownPacket {

	public ShutdownPacketImpl() {
	}

	public static ShutdownPacketImpl read(DataInputStream in) throws IOException {
		return new ShutdownPacketImpl();
	}

	@Override
	public void dispatch(PacketHandler handler) {
		handler.handle(this);
	}

	@Override
	public DebuggingTag getType() {
		return DebuggingTag.SHUTDOWN_TAG;
	}

	/**
	 * An empty body, so nothing is written; this mirrors read.
	 */
	@Override
	public void write(DataOutputStream out) throws IOException {
	}

	@Override
	public void print(PrintStream stream) {
		stream.println(getType());
	}

	@Override
	public int hashCode() {
		return getType().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// All instances are equal, as there is nothing to compare; the tag-based hashCode matches
		// this.
		return obj != null && getClass() == obj.getClass();
	}
}
