/*
 * Implements the packet destination on top of a RandomAccessFile, passing offset, seek and every
 * write straight through. One constructor wraps a file the caller already opened and never closes
 * it. The other creates or empties the named file, writes a header of type, a fixed int, a fixed
 * short and version, and then closes that file itself in close.
 */
package com.sap.jvm.profiling.controller.impl.resource;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class FileWriterDestination implements PacketWriterDestination {
	private RandomAccessFile file;
	private boolean fileCreated;

	
	public FileWriterDestination(RandomAccessFile file) {
		this.file=file;
		this.fileCreated=false;
	}
	
	public FileWriterDestination (String filename,short type,short version) throws IOException {
		this.file=new RandomAccessFile(filename, "rw");
		// Truncating first means an existing file starts empty, so the 2+4+2+2 = 10 header bytes
		// land at offset 0 and the pointer is left just after them.
		this.file.setLength(0);
		this.file.writeShort(type);
		this.file.writeInt(0xdeadbeef);
		this.file.writeShort((short)0x000a);
		this.file.writeShort(version);
		this.fileCreated=true;
	}
	
	@Override
	public long getOffset() throws IOException {
		return file.getFilePointer();
	}
	
	@Override
	public void seek(long pos) throws IOException {
		file.seek(pos);
	}

	@Override
	public void writeBoolean(boolean value) throws IOException {
		file.writeBoolean(value);
	}
	
	@Override
	public void writeInt(int value) throws IOException {
		file.writeInt(value);
	}

	@Override
	public void writeLong(long value) throws IOException {
		file.writeLong(value);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		file.write(b, off, len);
	}

	@Override
	public void close() throws IOException {
		// Only a file opened by name here is closed; a wrapped file stays open for whoever passed
		// it in.
		if (fileCreated) {
			file.close();
		}
	}

}
