package com.sap.jvm.profiling.util.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * An InputStream that reads a file through a RandomAccessFile, so that a position can be marked
 * and reset anywhere in the file.
 */
public class RandomAccessFileInputStream extends InputStream {

	private final RandomAccessFile file;
	private long mark;

	public RandomAccessFileInputStream(File file) throws IOException {
		this.file = new RandomAccessFile(file, "r");
	}

	@Override
	public int read() throws IOException {
		return file.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return file.read(b, off, len);
	}

	@Override
	public long skip(long n) throws IOException {
		if (n <= 0) {
			return 0;
		}
		long pos = file.getFilePointer();
		long newPos = Math.min(file.length(), pos + n);
		file.seek(newPos);
		return newPos - pos;
	}

	@Override
	public int available() throws IOException {
		return (int) Math.min(Integer.MAX_VALUE, Math.max(0, file.length() - file.getFilePointer()));
	}

	@Override
	public boolean markSupported() {
		return true;
	}

	@Override
	public synchronized void mark(int readlimit) {
		try {
			mark = file.getFilePointer();
		} catch (IOException e) {
			mark = -1;
		}
	}

	@Override
	public synchronized void reset() throws IOException {
		if (mark < 0) {
			throw new IOException("no valid mark");
		}
		file.seek(mark);
	}

	@Override
	public void close() throws IOException {
		file.close();
	}
}
