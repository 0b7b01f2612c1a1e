/*
 * Immutable connect packet whose body is a modified-UTF host name followed by a 4-byte port, in
 * that order for both reading and writing. The static read factory parses a body from a
 * DataInputStream, and the public constructor builds a packet to send. dispatch hands the packet
 * to the matching PacketHandler overload, and print dumps its fields.
 */
package com.sap.jvm.debugging.controller.packets;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public final class ConnectPacketImpl implements ConnectPacket {

	private final String hostname;
	private final int port;

	public static ConnectPacketImpl read(DataInputStream in) throws IOException {
		return new ConnectPacketImpl(in);
	}

	/**
	 * The field order must mirror write. readUTF and readInt throw EOFException if the stream ends
	 * before the field is complete.
	 */
	private ConnectPacketImpl(DataInputStream in) throws IOException {
		this.hostname = in.readUTF();
		this.port = in.readInt();
	}

	public ConnectPacketImpl(String address, int port) {
		this.hostname = address;
		this.port = port;
	}

	@Override
	public void dispatch(PacketHandler handler) {
		handler.handle(this);
	}

	@Override
	public DebuggingTag getType() {
		return DebuggingTag.CONNECT_TAG;
	}

	@Override
	public void write(DataOutputStream out) throws IOException {
		// writeUTF needs a non-null host name of at most 65535 encoded bytes; otherwise it throws.
		out.writeUTF(this.hostname);
		out.writeInt(this.port);
	}

	@Override
	public void print(PrintStream stream) {
		stream.println(getType());
		stream.println("    Host name                     : " + this.hostname); //$NON-NLS-1$ //$NON-NLS-2$
		stream.println("    Port                          : " + this.port); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String getHostname() {
		return this.hostname;
	}

	@Override
	public int getPort() {
		return this.port;
	}

	@Override
	public int hashCode() {
		// XORs a seed with the host hash and the port, so a null host contributes zero.
		int result = 27;
		result ^= this.hostname == null ? 0 : this.hostname.hashCode();
		result ^= this.port;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}

		ConnectPacketImpl other = (ConnectPacketImpl) obj;
		// A null host name equals only another null host name with the same port.
		if (this.hostname == null) {
			return other.hostname == null && this.port == other.port;
		}
		return this.port == other.port && this.hostname.equals(other.hostname);
	}

}
