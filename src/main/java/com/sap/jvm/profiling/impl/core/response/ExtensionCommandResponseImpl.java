package com.sap.jvm.profiling.impl.core.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.response.ExtensionCommandResponse;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The implementation of {@link ExtensionCommandResponse}.
 *
 */
public final class ExtensionCommandResponseImpl extends ResponseImpl implements ExtensionCommandResponse {

	private byte[] data;

	/**
	 * Instantiates a new {@link ExtensionCommandResponseImpl} object from a packet.
	 *
	 * @param reader
	 *            the packet resource reader which provides the packet binary data.
	 * @throws IOException
	 *             signals that the operation on the stream failed.
	 */
	public ExtensionCommandResponseImpl(ResourceReader reader) throws IOException {
		super("extension command response", reader);

		final int dataLength = reader.readInt32();
		// A negative length is rejected. A zero length gives an empty array, never null.
		if (dataLength < 0) {
			throw new IOException("Invalid extension command data length: " + dataLength);
		}
		// The length counts bytes, and each one is read separately with readInt8.
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		for (int i = 0; i < dataLength; i++) {
			buffer.write(reader.readInt8());
		}
		this.data = buffer.toByteArray();
	}

	@Override
	public byte[] getData() {
		// This returns the field itself, so changes made by a caller also change what write emits.
		return this.data;
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.EXTENSION_COMMAND_RESPONSE;
	}

	@Override
	public void print(ProfilingPrintStream stream) {
		stream.printlnResponseHeader(this);
	}

	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		writer.initializePacket((short) 1015);

		writeInternal(writer);

		// A length prefix followed by the raw bytes, in the same form the constructor reads.
		writer.writeInt32(data.length);
		writer.writeBytes(data);

		writer.finalizePacket();
	}
}
