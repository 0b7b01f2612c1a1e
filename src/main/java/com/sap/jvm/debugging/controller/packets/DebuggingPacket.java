/*
 * Common contract for packets: each one reports its DebuggingTag, serializes its body with write,
 * prints itself, and double-dispatches to a PacketHandler.
 */
package com.sap.jvm.debugging.controller.packets;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public interface DebuggingPacket {

	public static final int TYPE_SIZE = 4;
	public static final int LENGTH_SIZE = 4;
	/**
	 * 4 + 4 = 8 bytes of header, which the shown write methods never emit themselves.
	 */
	public static final int HEADER_SIZE = TYPE_SIZE + LENGTH_SIZE;

	public void dispatch(PacketHandler handler);

	public DebuggingTag getType();

	public void write(DataOutputStream out) throws IOException;

	public void print(PrintStream stream);

}
