/*
 * Writes the open and close details of one file descriptor as a version-0 marker followed by seven
 * fields, and rebuilds them on read. Of the seven fields, the two thread names are strings and the
 * rest are 64-bit values.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.io.IODetails;

import java.io.IOException;

public final class IODetailsSerializer implements Serializer<IODetails>{

	private static final int VERSION = 0;

	@Override
	public IODetails read(ResourceReader in) throws IOException {
		in.readVersion(VERSION);
		// Arguments are read left to right: descriptor, open timestamp, opening thread id, opening
		// thread name, close timestamp, closing thread id, closing thread name. Strings come back
		// through readInternedUTF at positions four and seven, where write put them with writeUTF.
		return new IODetails(in.readInt64(), in.readInt64(), in.readInt64(), in.readInternedUTF(), in.readInt64(), in.readInt64(), in.readInternedUTF());
	}

	@Override
	public void write(IODetails toWrite, ResourceWriter out) throws IOException {
		out.writeVersion(VERSION);
		out.writeInt64(toWrite.getFd());
		out.writeInt64(toWrite.getOpenTimestamp());
		out.writeInt64(toWrite.getOpeningThreadId());
		out.writeUTF(toWrite.getOpeningThreadName());
		out.writeInt64(toWrite.getCloseTimestamp());
		out.writeInt64(toWrite.getClosingThreadId());
		out.writeUTF(toWrite.getClosingThreadName());
	}

}
