/*
 * Forwards writes to the file, advancing its pointer, so a stream opened later on the same file
 * continues where this one stopped.
 */
package com.sap.jvm.profiling.util.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * An OutputStream over a RandomAccessFile that writes at the file's current position. Closing the
 * stream closes the file only if asked to, so that a file can take several streams one after the
 * other.
 */
public class RandomAccessFileOutputStream extends OutputStream {

	private final RandomAccessFile file;
	private final boolean closeFile;

	public RandomAccessFileOutputStream(RandomAccessFile file, boolean closeFile) {
		this.file = file;
		this.closeFile = closeFile;
	}

	@Override
	public void write(int b) throws IOException {
		file.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		file.write(b, off, len);
	}

	@Override
	public void close() throws IOException {
		// With closeFile false, close does nothing and the caller must close the file itself.
		if (closeFile) {
			file.close();
		}
	}
}
