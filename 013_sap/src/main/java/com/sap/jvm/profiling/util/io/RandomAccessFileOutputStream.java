package com.sap.jvm.profiling.util.io;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * An OutputStream that writes a file through a RandomAccessFile, either from its start
 * (truncating it) or appended at its end.
 */
public class RandomAccessFileOutputStream extends OutputStream {

	private final RandomAccessFile file;

	public RandomAccessFileOutputStream(File file, boolean append) throws IOException {
		this.file = new RandomAccessFile(file, "rw");
		if (append) {
			this.file.seek(this.file.length());
		} else {
			this.file.setLength(0);
		}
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
		file.close();
	}
}
