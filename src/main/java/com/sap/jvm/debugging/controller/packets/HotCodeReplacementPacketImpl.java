/*
 * Carries a batch of named class byte arrays in two parallel arrays, names and classData, which
 * share each index. On the wire the body is a 4-byte count, followed for each entry by a
 * modified-UTF name, a 4-byte length and that many raw bytes. The private stream constructor
 * parses exactly what write emits. The map constructor and getBytes both clone the byte arrays, so
 * callers cannot change the packet's bytes through arrays they pass in or get back.
 */
package com.sap.jvm.debugging.controller.packets;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class HotCodeReplacementPacketImpl implements HotCodeReplacementPacket {

	private final String[] names;
	private final byte[][] classData;

	public static HotCodeReplacementPacketImpl read(DataInputStream in) throws IOException {
		return new HotCodeReplacementPacketImpl(in);
	}

	private HotCodeReplacementPacketImpl(DataInputStream in) throws IOException {
		// A negative count is rejected at once; a count of zero yields empty arrays.
		int size = in.readInt();
		if (size < 0) {
			throw new IOException("Invalid number of classes: " + size); //$NON-NLS-1$
		}
		// The lists grow one entry at a time, so a huge count followed by a short stream fails
		// with EOFException instead of reserving slots for the count first.
		List<String> nameList = new ArrayList<String>();
		List<byte[]> dataList = new ArrayList<byte[]>();

		for (int i = 0; i < size; ++i) {
			nameList.add(in.readUTF());
			dataList.add(readClassBytes(in));
		}
		this.names = nameList.toArray(new String[nameList.size()]);
		this.classData = dataList.toArray(new byte[dataList.size()][]);
	}

	private static byte[] readClassBytes(DataInputStream in) throws IOException {
		int length = in.readInt();
		if (length < 0) {
			throw new IOException("Invalid class byte length: " + length); //$NON-NLS-1$
		}
		// The initial capacity is capped at 8192, and bytes are copied through an 8192-byte
		// buffer, so memory grows only as data arrives. For example, length 20000 asks for at most
		// 8192, 8192 and then 3616 bytes.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] buffer = new byte[8192];
		int remaining = length;
		while (remaining > 0) {
			int count = in.read(buffer, 0, Math.min(buffer.length, remaining));
			// read may return fewer bytes than requested, so the loop keeps going until remaining
			// is zero; -1 means the stream ended early.
			if (count < 0) {
				throw new EOFException();
			}
			bytes.write(buffer, 0, count);
			remaining -= count;
		}
		return bytes.toByteArray();
	}

	public HotCodeReplacementPacketImpl(Map<String, byte[]> classMapping) {
		this.names = new String[classMapping.size()];
		this.classData = new byte[classMapping.size()][];
		int i = 0;
		// Entries are stored in the map's entrySet iteration order, so the wire order depends on
		// the map implementation.
		for (Map.Entry<String, byte[]> entry : classMapping.entrySet()) {
			this.names[i] = entry.getKey();
			this.classData[i] = entry.getValue().clone();
			++i;
		}
	}

	@Override
	public void dispatch(PacketHandler handler) {
		handler.handle(this);
	}

	@Override
	public DebuggingTag getType() {
		return DebuggingTag.HOT_CODE_REPLACEMENT_TAG;
	}

	@Override
	public void write(DataOutputStream out) throws IOException {
		assert this.names.length == this.classData.length;
		out.writeInt(this.names.length);
		for (int i = 0; i < this.names.length; ++i) {
			out.writeUTF(this.names[i]);
			// The length prefix tells readClassBytes exactly how many bytes belong to this entry.
			out.writeInt(this.classData[i].length);
			out.write(this.classData[i]);
		}
	}

	@Override
	public void print(PrintStream stream) {
		stream.println(getType());
		for (int i = 0; i < this.names.length; i++) {
			stream.println("    " + (i + 1) + ". Class name                    : " + this.names[i]); //$NON-NLS-1$ //$NON-NLS-2$
			stream.println("    " + (i + 1) + ". Class bytes                   : " + this.classData[i].length); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public int getNumberOfReplacements() {
		assert this.names.length == this.classData.length;
		return this.names.length;
	}

	@Override
	public String getName(int index) {
		return this.names[index];
	}

	@Override
	public byte[] getBytes(int index) {
		return this.classData[index].clone();
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(this.names) ^ Arrays.deepHashCode(this.classData);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}

		HotCodeReplacementPacketImpl other = (HotCodeReplacementPacketImpl) obj;
		return Arrays.equals(this.names, other.names) && Arrays.deepEquals(this.classData, other.classData);
	}

}
