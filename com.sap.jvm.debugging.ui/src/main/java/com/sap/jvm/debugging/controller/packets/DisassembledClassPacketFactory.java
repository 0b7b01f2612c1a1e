/*
 * Converts a disassembled class packet to a Base64 string and back. serializeToString lets the
 * packet write its own body into an in-memory data stream and encodes the bytes.
 * deserealizeFromString decodes the text and hands the bytes to DisassembledClassPacketImpl.read.
 * Both sides must therefore agree on the binary layout that the packet writes and the reader
 * expects.
 */
package com.sap.jvm.debugging.controller.packets;

import com.sap.jvm.debugging.controller.impl.packets.DisassembledClassPacketImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Base64;

/**
 * Turns a disassembled class into text and back, so that an editor showing it can be saved with
 * the workbench state and restored later. The text is the packet body in Base64.
 */
public final class DisassembledClassPacketFactory {

	private DisassembledClassPacketFactory() {
	}

	public static String serializeToString(DisassembledClassPacket packet) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			DataOutputStream out = new DataOutputStream(bytes);
			packet.write(out);
			// Flushing before toByteArray makes sure any bytes the data stream still holds reach
			// the byte array.
			out.flush();
		} catch (IOException e) {
			// writes to memory do not fail
			throw new IllegalStateException(e);
		}
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}

	/**
	 * @return the packet, or null if the text does not hold one
	 */
	public static DisassembledClassPacket deserealizeFromString(String data) {
		try {
			byte[] bytes = Base64.getDecoder().decode(data);
			return DisassembledClassPacketImpl.read(new DataInputStream(new ByteArrayInputStream(bytes)));
		} catch (IOException | IllegalArgumentException e) {
			// Text that is not valid Base64 makes the decoder throw IllegalArgumentException, and
			// a body that ends too early makes the reader throw IOException; both end here as a
			// null result instead of an exception.
			return null;
		}
	}
}
