/*
 * Encodes a byte stream as quoted-printable. Printable characters pass through, other bytes become
 * =XX, and soft breaks keep lines under 76 columns.
 */
package com.sap.jvm.profiling.presentation.impl.html;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

final class QuotedPrintabeFilterOutputStream extends FilterOutputStream {

	private final static byte[] translation = new byte[] {
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
	};
	
	private int column;
	
	public QuotedPrintabeFilterOutputStream(OutputStream out) {
		super(out);
	}
	
	@Override
	public void write(int b) throws IOException {
		b = b & 0xFF;
		// Printable ASCII other than '=', plus tab and space, is written as is. '=' falls through
		// to the escape branch.
		if(b == '\t' || b== ' ' || b >= '!' && b <= '<' || b >= '>' && b <= '~') {
			super.write(b);
			column++;
			if(column == 75) {
				this.encodeCRLF();
			}
		} else if(b == '\r' || b == '\n') {
			super.write(b);
			column = 0;
		} else {
			// An escape takes three columns, so the line is broken first if it would reach column
			// 76.
			if(column + 3 >= 76) {
				this.encodeCRLF();
			}
			super.write('=');
			super.write(translation[b >> 4]);
			super.write(translation[b & 0x0F]);
			column = column + 3;
			if(column == 75) {
				this.encodeCRLF();
			}
		}
	}
	
	/**
	 * A soft line break: the trailing '=' tells the decoder to join the lines.
	 */
	private void encodeCRLF() throws IOException {
		super.write('=');
		super.write('\r');
		super.write('\n');
		column = 0;
	}
}
