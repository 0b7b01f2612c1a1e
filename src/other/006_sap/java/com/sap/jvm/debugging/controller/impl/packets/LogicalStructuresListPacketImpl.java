/*
 * Carries a list of logical structure definitions in a GZIP-compressed body: an int count followed
 * by each definition in its own encoding. The reading constructor and write mirror this layout.
 * Equality and hashing compare the definitions element by element.
 */
package com.sap.jvm.debugging.controller.impl.packets;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;
import com.sap.jvm.debugging.controller.packets.variables.LogicalStructuresListPacket;
import com.sap.jvm.debugging.presentation.LogicalStructureDefinition;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class LogicalStructuresListPacketImpl implements LogicalStructuresListPacket {

	public static LogicalStructuresListPacketImpl read(final DataInputStream in)
			throws IOException {
		return new LogicalStructuresListPacketImpl(in);
	}

	private final LogicalStructureDefinition[] definitions;

	private LogicalStructuresListPacketImpl(final DataInputStream in)
			throws IOException {
		// The whole body is read through a decompressing wrapper, so it must have been produced by
		// write, which compresses the same layout.
		DataInputStream input = new DataInputStream(new GZIPInputStream(in));
		int size = input.readInt();
		// A negative count means a corrupt body; a count of zero yields an empty list.
		if (size < 0) {
			throw new IOException("Invalid number of logical structures: " + size);
		}
		List<LogicalStructureDefinition> list = new ArrayList<LogicalStructureDefinition>();
		for (int i = 0; i < size; i++) {
			list.add(LogicalStructureDefinition.read(input));
		}
		this.definitions = list.toArray(new LogicalStructureDefinition[list.size()]);
	}

	public LogicalStructuresListPacketImpl(
			LogicalStructureDefinition[] definitions) {
		// Copies the array so later changes to the caller's array do not alter this packet; the
		// definitions themselves are shared.
		this.definitions = definitions.clone();
	}

	@Override
	public void dispatch(PacketHandler handler) {
		handler.handle(this);
	}

	@Override
	public DebuggingTag getType() {
		return DebuggingTag.LOGICAL_STRUCTURES_LIST_TAG;
	}

	@Override
	public void write(final DataOutputStream out) throws IOException {
		// The compressor wraps the caller's stream. Closing it would close that stream too, so it
		// is only finished.
		GZIPOutputStream zipOut = new GZIPOutputStream(out);
		DataOutputStream output = new DataOutputStream(zipOut);
		output.writeInt(definitions.length);
		for (int i = 0; i < definitions.length; i++) {
			definitions[i].write(output);
		}
		// writes the GZIP trailer without closing the underlying stream
		zipOut.finish();
		// Flushes through both wrappers down to the caller's stream.
		output.flush();
	}

	@Override
	public void print(final PrintStream stream) {
		stream.println(getType());
		for (int i = 0; i < definitions.length; i++) {
			// Numbering shown to the reader starts at one, unlike the zero-based indices of
			// getStructure.
			stream.println("    " + (i + 1) + ". Logical Structure Definition");
			definitions[i].print(stream);
		}
	}

	public int getNumberOfLogicalStructures() {
		return this.definitions.length;
	}

	public LogicalStructureDefinition getStructure(final int index) {
		// Valid indices run from zero to getNumberOfLogicalStructures minus one; any other index
		// throws ArrayIndexOutOfBoundsException.
		return this.definitions[index];
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(this.definitions);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || getClass() != obj.getClass())
			return false;
		LogicalStructuresListPacketImpl other = (LogicalStructuresListPacketImpl) obj;
		return Arrays.equals(this.definitions, other.definitions);
	}
}
