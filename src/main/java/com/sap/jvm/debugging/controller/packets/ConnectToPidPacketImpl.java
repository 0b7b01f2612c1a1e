/*
 * Immutable packet whose body is one 4-byte big-endian process id. read parses that id, and the
 * public constructor builds a packet to send. dispatch calls the PacketHandler overload for this
 * type, and equality and hashing depend only on the id.
 */
package com.sap.jvm.debugging.controller.packets;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public final class ConnectToPidPacketImpl implements ConnectToPidPacket {

	private final int pid;

	public static ConnectToPidPacketImpl read(DataInputStream in) throws IOException {
		return new ConnectToPidPacketImpl(in);
	}

	/**
	 * Consumes exactly four bytes; an EOFException propagates if the stream ends sooner.
	 */
	private ConnectToPidPacketImpl(DataInputStream in) throws IOException {
		this.pid = in.readInt();
	}

	public ConnectToPidPacketImpl(int pid) {
		this.pid = pid;
	}

	@Override
	public void dispatch(PacketHandler handler) {
		handler.handle(this);
	}

	@Override
	public DebuggingTag getType() {
		return DebuggingTag.CONNECT_TO_PID_TAG;
	}

	@Override
	public void write(DataOutputStream out) throws IOException {
		out.writeInt(this.pid);
	}

	@Override
	public int getPid() {
		return this.pid;
	}

	@Override
	public void print(PrintStream stream) {
		stream.println(getType());
		stream.println("    PID                           : " + this.pid); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public int hashCode() {
		// The id itself is the hash, which is consistent with equals comparing only the id.
		return this.pid;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}

		ConnectToPidPacketImpl other = (ConnectToPidPacketImpl) obj;
		return this.pid == other.pid;
	}

}
