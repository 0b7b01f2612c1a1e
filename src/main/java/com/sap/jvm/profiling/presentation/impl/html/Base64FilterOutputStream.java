/*
 * Encodes the bytes written to it in groups of four output bytes. Each three input bytes are split
 * into four 6-bit values, and each value is looked up in a 64-entry table; a final group of one or
 * two bytes is padded with '='. Bytes collect in a three-byte buffer: write flushes a full buffer
 * before storing the next byte, and close flushes whatever is left. A CR LF pair goes out before a
 * group once 72 characters have been written on the current line.
 */
package com.sap.jvm.profiling.presentation.impl.html;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

final class Base64FilterOutputStream extends FilterOutputStream {
  
  private static final byte[] translation =  {  65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 
                                               81, 82, 83, 84, 85, 86, 87, 88, 89, 90,
                                               97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 
                                               113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 
                                               48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 43, 47
                                            };
  
  
  private final byte[] buffer = new byte[3];
  
  private int nrInBuffer;
  
  private int column;
  
  public  Base64FilterOutputStream( final OutputStream out) {
    super(out);
  }
  
  @Override
  public void write( final int b) throws IOException {
    // Flushing before storing, rather than after, leaves up to three bytes pending, so close can
    // still pad a short final group.
    if (nrInBuffer == 3){
      dumpBuffer();
    }
    buffer[nrInBuffer] = (byte) b;
    nrInBuffer++;
  }
  
  @Override
  public void close() throws IOException {
    dumpBuffer();
  }
  
  private void dumpBuffer() throws IOException {
    if (nrInBuffer == 0){
      return;
    }
    
    // Each group adds 4 to column, so the break comes after 18 groups, which is 54 input bytes.
    if (column == 72) {
      out.write('\r');
      out.write('\n');
      column = 0;
    }
    
    if (nrInBuffer == 1){
      out.write(translation[(buffer[0] >> 2) & 0x3f]);
      out.write(translation[(buffer[0] << 4) & 0x30]);
      out.write('=');
      out.write('=');
    } else {
      if (nrInBuffer == 2){
        out.write(translation[(buffer[0] >> 2) & 0x3f]);
        // The index takes its top two bits from the low bits of byte 0 and its low four bits from
        // the high nibble of byte 1. The 0x0f mask drops the bits that sign extension of a
        // negative byte brings in.
        out.write(translation[((buffer[0] << 4) & 0x30) | ((buffer[1] >>> 4) & 0x0f)]);
        out.write(translation[(buffer[1] << 2) & 0x3c]);
        out.write('=');
      } else {
        out.write(translation[(buffer[0] >> 2) & 0x3f]);
        out.write(translation[((buffer[0] << 4) & 0x30) | ((buffer[1] >>> 4) & 0x0f)]);
        out.write(translation[((buffer[1] << 2) & 0x3c) | ((buffer[2] >>> 6) & 0x03)]);
        out.write(translation[buffer[2] & 0x3f]);
      }
    }
    
    nrInBuffer = 0;
    column += 4;
  }

}
