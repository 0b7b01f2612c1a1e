package com.sap.jvm.debugging.ui.swing.source;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.controller.packets.DisassembledClassPacket;
import com.sap.jvm.debugging.controller.packets.RequestDisassemblyByNamePacketImpl;
import com.sap.jvm.debugging.controller.packets.RequestDisassemblyByThreadPacketImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the disassembled classes received from the backend, and the location (method and byte
 * code index) to show once the disassembly of a requested class arrives.
 */
final class DisassemblyManager {

	/**
	 * A method and byte code index within a class.
	 */
	static final class DisassemblyLocation {
		private final String method;
		private final int byteCodeIndex;

		DisassemblyLocation(final String method, final int byteCodeIndex) {
			this.method = method;
			this.byteCodeIndex = byteCodeIndex;
		}

		String getMethod() {
			return method;
		}

		int getByteCodeIndex() {
			return byteCodeIndex;
		}
	}

	private final Map<String, DisassembledClassPacket> packets = new HashMap<String, DisassembledClassPacket>();
	private final Map<String, DisassemblyLocation> requestedLocations = new HashMap<String, DisassemblyLocation>();

	/**
	 * Remembers the location to show for the class and returns the packet that requests its
	 * disassembly and decompiled code: by the thread's frame if a frame index is given, else by
	 * class name.
	 */
	DebuggingPacket requestDisassembly(final String className, final int byteCodeIndex, final long threadId,
			final int frameIndex, final String method) {
		if (method != null) {
			requestedLocations.put(className, new DisassemblyLocation(method, byteCodeIndex));
		} else {
			requestedLocations.remove(className);
		}
		if (frameIndex >= 0) {
			return new RequestDisassemblyByThreadPacketImpl(threadId, frameIndex, true, true);
		}
		return new RequestDisassemblyByNamePacketImpl(className, 0, true, true);
	}

	/**
	 * Stores the received disassembly and returns the location requested for its class, or null.
	 */
	DisassemblyLocation handleDisassembly(final DisassembledClassPacket packet) {
		packets.put(packet.getClassName(), packet);
		return requestedLocations.remove(packet.getClassName());
	}

	DisassembledClassPacket getPacket(final String className) {
		return packets.get(className);
	}

	/**
	 * The line of the byte code index in the disassembled or decompiled view of the class, or -1.
	 */
	int getLine(final String className, final String method, final EditorType type, final int byteCodeIndex) {
		final DisassembledClassPacket packet = packets.get(className);
		if (packet == null || method == null) {
			return -1;
		}
		switch (type) {
			case DISASSEMBLED_SOURCE:
				return packet.getLineOfDisassemblyBci(method, byteCodeIndex);
			case DECOMPILED_SOURCE:
				return packet.getLineOfDecompiledCode(method, byteCodeIndex);
			default:
				return -1;
		}
	}

	/**
	 * The method and byte code index shown at the line of the disassembled or decompiled view of
	 * the class, or null.
	 */
	DisassembledClassPacket.MethodByteCodeIndex getMethodByteCodeIndex(final String className, final EditorType type,
			final int line) {
		final DisassembledClassPacket packet = packets.get(className);
		if (packet == null) {
			return null;
		}
		switch (type) {
			case DISASSEMBLED_SOURCE:
				return packet.getDisassemblyMethodByteCodeIndexOfLine(line);
			case DECOMPILED_SOURCE:
				return packet.getDecompiledCodeMethodByteCodeIndexOfLine(line);
			default:
				return null;
		}
	}

	/**
	 * The text of the disassembled or decompiled view of the class, one line per entry.
	 */
	String getContent(final String className, final EditorType type) {
		final DisassembledClassPacket packet = packets.get(className);
		final String[] lines = packet == null ? null
				: type == EditorType.DECOMPILED_SOURCE ? packet.getDecompiledCode() : packet.getDisassembly();
		if (lines == null) {
			return "";
		}
		return String.join("\n", lines);
	}

	void reset() {
		packets.clear();
		requestedLocations.clear();
	}
}
