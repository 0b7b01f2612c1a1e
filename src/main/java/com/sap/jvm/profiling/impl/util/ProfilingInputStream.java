/*
 * Inflates zlib data pulled from a wrapped InputStream up to 2048 bytes at a time. When one
 * compressed stream finishes, the inflater is reset and fed the leftover input, so concatenated
 * streams read as one.
 */
package com.sap.jvm.profiling.impl.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipException;

public final class ProfilingInputStream extends InputStream {

  public static interface DataProvider {
    int read(byte[] b, int offset, int len) throws IOException;
    void close() throws IOException;
  }
  
  private InputStream  dataProvider;
  private Inflater inflater;
  private byte[] inputBuffer;
  private int inputBufferLen;
  private boolean closed = false;
  private byte[] singleByteBuf = new byte[1];
  
  public ProfilingInputStream(InputStream dataProvider) {
    if (dataProvider == null) {
      throw new NullPointerException();
    } 
    this.dataProvider = dataProvider;
    inputBuffer = new byte[2048];
    inflater = new Inflater();
  }
  
  @Override
  public int read() throws IOException {
    return read(singleByteBuf, 0, 1) == -1 ? -1 : singleByteBuf[0] & 0xFF;
  }
  
  @Override
  public int read(byte[] b, final int off, final int len) throws IOException  {
    if (closed) {
      throw new IOException("Stream closed");
    }
    // Any negative operand sets the sign bit of the OR, so a single comparison catches a negative
    // offset or length, int overflow, or a range past the array end.
    if ((off | len | (off + len) | (b.length - (off + len))) < 0) {
      throw new IndexOutOfBoundsException();
    }
    if (len == 0) {
      return 0;
    }
    try { 
      int inflatedBytes;
      while ((inflatedBytes = inflater.inflate(b, off, len)) == 0) {
        if (inflater.finished() || inflater.needsDictionary()) {
          // Unused input at the tail of inputBuffer belongs to the next compressed stream and is
          // handed back after reset, so it is not lost.
          int bytesLeft = inflater.getRemaining();
          inflater.reset();
          if (bytesLeft > 0) {
            inflater.setInput(inputBuffer, inputBufferLen - bytesLeft, bytesLeft);
          }
        }
        if (inflater.needsInput()) {
          // -1 from the provider means end of data, even if the inflater has not signalled
          // finished.
          inputBufferLen = dataProvider.read(inputBuffer, 0, inputBuffer.length);
          if (inputBufferLen == -1) {
            return -1;
          } else {
            inflater.setInput(inputBuffer, 0, inputBufferLen);
          }
        }
      }
      return inflatedBytes;
    } catch (DataFormatException ex) {
      // DataFormatException is not an IOException, so it is wrapped in a ZipException with the
      // original as its cause.
      ZipException zipException = new ZipException();
      zipException.initCause(ex);
      throw zipException;
    }
  }
  
  @Override
  public void close() throws IOException {
    // Repeated close calls do nothing; the inflater's native resources are released before the
    // provider is closed.
    if (!closed) {
      inflater.end();
      dataProvider.close();
      closed = true;
    }
  }
  
}
