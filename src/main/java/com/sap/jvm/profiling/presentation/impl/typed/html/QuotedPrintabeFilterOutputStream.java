/*
 * Encodes each byte as quoted-printable: tab, space and printable ASCII other than '=' pass
 * through unchanged, every other byte except CR and LF becomes '=' plus two uppercase hex digits,
 * and CR and LF are written raw. The column count adds a soft break "=\r\n" so that no output line
 * runs past 76 characters.
 */
package com.sap.jvm.profiling.presentation.impl.typed.html;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

final class QuotedPrintabeFilterOutputStream extends FilterOutputStream {
    /**
     * Uppercase hex digits, indexed by a nibble value 0 to 15.
     */
    private final static byte[] translation = {
        (byte) '0', (byte) '1', (byte) '2', (byte) '3', (byte) '4', 
        (byte) '5', (byte) '6', (byte) '7', (byte) '8', (byte) '9',
        (byte) 'A', (byte) 'B', (byte) 'C', (byte) 'D', (byte) 'E', (byte) 'F'
    };
    
    /**
     * Number of characters written since the last hard or soft line break.
     */
    private int column;

    public QuotedPrintabeFilterOutputStream(final OutputStream out) {
        super(out);
    }
    
    @Override
    public void write(final int toWrite) throws IOException {
        final int value = toWrite & 0xff;
        if (value == '\t'
                || value == ' '
                || (value >= '!' && value <= '<')
                || (value >= '>' && value <= '~')) {
            super.write(value);
            ++column;
            if (column == 75) {
                super.write((byte) '=');
                super.write((byte) '\r');
                super.write((byte) '\n');
                column = 0;
            }
        } else if (value == '\r' || value == '\n') {
            super.write(value);
            column = 0;
        } else {
            // An escape takes three characters, so from column 73 on it would reach 76; the soft
            // break comes first, and the escape then starts a fresh line at column 3.
            if (column + 3 >= 76) {
                super.write((byte) '=');
                super.write((byte) '\r');
                super.write((byte) '\n');
                column = 0;
            }
            super.write((byte) '=');
            super.write(translation[value >> 4]);
            super.write(translation[value & 0xf]);
            column += 3;
            if (column == 75) {
                super.write((byte) '=');
                super.write((byte) '\r');
                super.write((byte) '\n');
                column = 0;
            }
        }
    }
}
