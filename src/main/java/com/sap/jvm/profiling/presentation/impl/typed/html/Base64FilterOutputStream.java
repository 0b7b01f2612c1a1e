/*
 * Base64-encodes bytes as they are written, buffering up to three input bytes and emitting four
 * output characters per group. It inserts CRLF after every 72 characters, which is 18 groups.
 */
package com.sap.jvm.profiling.presentation.impl.typed.html;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * close only flushes the last partial group with '=' padding; it does not close the wrapped
 * stream, so that stream's owner must still close it.
 */
final class Base64FilterOutputStream extends FilterOutputStream {

	private static final byte[] translation =
		{ 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V',
			'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q',
			'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '/' };

	private int nrInBuffer;
	/**
	 * The group is encoded lazily, when a fourth byte arrives or on close, so padding is only ever
	 * produced at the end.
	 */
	private final byte[] buffer = new byte[3];
	private int column;
	
	public Base64FilterOutputStream(OutputStream out) {
		super(out);
	}

	@Override
	public void write(int b) throws IOException {
		if (nrInBuffer == 3) {
			dumpBuffer();
		}
		buffer[nrInBuffer] = (byte) b;
		++nrInBuffer;
	}
	
	@Override
	public void close() throws IOException {
		dumpBuffer();
	}
	
	private void dumpBuffer() throws IOException {
		if (nrInBuffer == 0) {
			return;
		}
		
		// The line break is written before the group that would pass 72 characters, so no line
		// exceeds 72 characters and no trailing CRLF is added.
		if (column == 72) {
			out.write('\r');
			out.write('\n');
			column = 0;
		}
		
		// Example with the single byte 0x4D: index 0x4D>>2 = 19, then (0x4D<<4)&0x30 = 16,
		// followed by "==". The masks strip the sign bits that the byte-to-int widening brings in.
		if (nrInBuffer == 1) {
			out.write(translation[(buffer[0] >> 2) & 0x3F]);
			out.write(translation[(buffer[0] << 4) & 0x30]);
			out.write('=');
			out.write('=');
		} else if (nrInBuffer == 2) {
			out.write(translation[(buffer[0] >> 2) & 0x3F]);
			out.write(translation[((buffer[0] << 4) & 0x30) | ((buffer[1] >>> 4) & 0x0F)]);
			out.write(translation[((buffer[1] << 2) & 0x3C)]);
			out.write('=');
		} else {
			out.write(translation[(buffer[0] >> 2) & 0x3F]);
			out.write(translation[((buffer[0] << 4) & 0x30) | ((buffer[1] >>> 4) & 0x0F)]);
			out.write(translation[((buffer[1] << 2) & 0x3C) | ((buffer[2] >>> 6) & 0x03)]);
			out.write(translation[(buffer[2]) & 0x3F]);
		}
		nrInBuffer = 0;
		column += 4;
	}

}
