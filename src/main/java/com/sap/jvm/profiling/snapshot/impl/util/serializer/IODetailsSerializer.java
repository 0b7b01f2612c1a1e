/*
 * Stores IODetails as a version tag followed by seven fields: descriptor, open timestamp, opening
 * thread id, opening thread name, close timestamp, closing thread id and closing thread name.
 * Names go out through writeUTF and come back through readInternedUTF, while the other fields are
 * 64-bit integers.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.io.IODetails;

import java.io.IOException;

public final class IODetailsSerializer implements Serializer<IODetails> {

	private static final int VERSION = 0;
	
	public IODetailsSerializer() {
	  }

	@Override
	public IODetails read(final ResourceReader reader) throws IOException {
		reader.readVersion(VERSION);
		// Strings sit at the fourth and seventh positions; arguments are evaluated left to right,
		// so each read takes the value write put at the same position.
		return new IODetails(reader.readInt64(), reader.readInt64(), reader.readInt64(), reader.readInternedUTF(), reader.readInt64(), reader.readInt64(),
				reader.readInternedUTF());
	}

	@Override
	public void write(final IODetails toWrite, final ResourceWriter writer) throws IOException {
		// The tag comes first so read can check it before any field is consumed.
		writer.writeVersion(VERSION);
		writer.writeInt64(toWrite.getFd());
		writer.writeInt64(toWrite.getOpenTimestamp());
		writer.writeInt64(toWrite.getOpeningThreadId());
		writer.writeUTF(toWrite.getOpeningThreadName());
		writer.writeInt64(toWrite.getCloseTimestamp());
		writer.writeInt64(toWrite.getClosingThreadId());
		writer.writeUTF(toWrite.getClosingThreadName());
	}

}
