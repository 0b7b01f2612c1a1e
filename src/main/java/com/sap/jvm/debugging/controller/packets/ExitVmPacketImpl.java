/*
 * Packet whose whole body is one 4-byte exit code, written by write and parsed by read in the same
 * order. The class is not final. equals compares exact runtime classes, so an instance of a
 * subclass never equals a plain ExitVmPacketImpl.
 */
package com.sap.jvm.debugging.controller.packets;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class ExitVmPacketImpl implements ExitVmPacket {

	private final int exitCode;

	public ExitVmPacketImpl(int exitCode) {
		this.exitCode = exitCode;
	}

	public static ExitVmPacketImpl read(DataInputStream in) throws IOException {
		return new ExitVmPacketImpl(in);
	}

	/**
	 * Reads exactly four bytes; a stream that ends early raises EOFException.
	 */
	private ExitVmPacketImpl(DataInputStream in) throws IOException {
		this.exitCode = in.readInt();
	}

	@Override
	public int getExitCode() {
		return this.exitCode;
	}

	@Override
	public void dispatch(PacketHandler handler) {
		handler.handle(this);
	}

	@Override
	public DebuggingTag getType() {
		return DebuggingTag.EXIT_VM_TAG;
	}

	@Override
	public void write(DataOutputStream out) throws IOException {
		out.writeInt(this.exitCode);

	}

	@Override
	public void print(PrintStream stream) {
		stream.println(getType());
		stream.println("    exit code : " + this.exitCode); //$NON-NLS-1$
	}

	@Override
	public int hashCode() {
		// The exit code serves directly as the hash.
		return this.exitCode;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}

		ExitVmPacketImpl other = (ExitVmPacketImpl) obj;
		return this.exitCode == other.exitCode;
	}

}
