/*
 * Stores NetworkDetails as a version tag followed by the same seven fields in the same order as
 * IODetailsSerializer: descriptor, open timestamp, opening thread id, opening thread name, close
 * timestamp, closing thread id and closing thread name. Names are written with writeUTF and read
 * with readInternedUTF.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.net.NetworkDetails;

import java.io.IOException;

public final class NetworkDetailsSerializer implements Serializer<NetworkDetails> {

	private static final int VERSION = 0;

	public NetworkDetailsSerializer() {
	}

	@Override
	public NetworkDetails read(final ResourceReader reader) throws IOException {
		reader.readVersion(VERSION);
		// Reads run left to right, with strings in the fourth and seventh positions, matching the
		// writes below.
		return new NetworkDetails(reader.readInt64(), reader.readInt64(), reader.readInt64(), reader.readInternedUTF(), reader.readInt64(), reader.readInt64(),
				reader.readInternedUTF());
	}

	@Override
	public void write(final NetworkDetails toWrite, final ResourceWriter writer) throws IOException {
		writer.writeVersion(VERSION);

		writer.writeInt64(toWrite.getFd());
		writer.writeInt64(toWrite.getOpenTimestamp());
		writer.writeInt64(toWrite.getOpeningThreadId());
		writer.writeUTF(toWrite.getOpeningThreadName());

		// The closing side mirrors the opening side: timestamp, thread id, then name.
		writer.writeInt64(toWrite.getCloseTimestamp());
		writer.writeInt64(toWrite.getClosingThreadId());
		writer.writeUTF(toWrite.getClosingThreadName());
	}

}
