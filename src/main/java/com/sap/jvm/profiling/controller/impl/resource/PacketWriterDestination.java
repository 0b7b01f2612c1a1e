/*
 * Random-access output for packet data: typed writes plus offset and seek let a caller go back and
 * fill in a field after the data behind it is written.
 */
package com.sap.jvm.profiling.controller.impl.resource;

import java.io.IOException;

public interface PacketWriterDestination {
	long getOffset() throws IOException;
	void seek(long pos) throws IOException;

	void writeBoolean(boolean value) throws IOException;
	void writeInt(int value) throws IOException;
	void writeLong(long value) throws IOException;

	void write(byte[] b, int off, int len) throws IOException;
	void close() throws IOException;
}
