/*
 * Forwards reads to the file, so the stream and any other user of the file share one file pointer.
 */
package com.sap.jvm.profiling.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * An InputStream over a RandomAccessFile that reads from the file's current position on. Closing
 * the stream closes the file.
 */
public class RandomAccessFileInputStream extends InputStream {

	private final RandomAccessFile file;

	public RandomAccessFileInputStream(RandomAccessFile file) {
		this.file = file;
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
		// Skipping stops at the end of the file: pointer 90, length 100, skip 50 seeks to 100 and
		// reports 10.
		long newPos = Math.min(file.length(), pos + n);
		file.seek(newPos);
		return newPos - pos;
	}

	@Override
	public int available() throws IOException {
		// Clamped at 0 when the pointer lies past the end, and at Integer.MAX_VALUE for huge
		// files.
		return (int) Math.min(Integer.MAX_VALUE, Math.max(0, file.length() - file.getFilePointer()));
	}

	@Override
	public void close() throws IOException {
		file.close();
	}
}
