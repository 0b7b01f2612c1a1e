/*
 * Collects packet output in a growable in-memory byte array, writing ints and longs big-endian,
 * and lets a caller seek back to patch earlier bytes.
 */
package com.sap.jvm.profiling.controller.impl.resource;

import java.io.IOException;

public final class ByteArrayWriterDestination implements PacketWriterDestination {
  /**
   * Initial capacity of 1 MiB; each growth adds at least this much again.
   */
  private static final int BUFFER_SIZE = 1024 * 1024;
  private static final int OUTPUT_RESIZE_SIZE = 1024 * 1024;
  private byte[] outputBuffer;
  private int outputIndex;
  
  public ByteArrayWriterDestination() {
    this.outputBuffer = new byte[BUFFER_SIZE];
    this.outputIndex = 0;
  }
  
  @Override
  public long getOffset() throws IOException {
    return this.outputIndex;
  }

  @Override
  public void seek(long pos) throws IOException {
    assert (pos < Integer.MAX_VALUE);
    
    this.outputIndex = (int) pos;
  }

  @Override
  public void writeBoolean(boolean value) throws IOException {
    ensureSize(1);
      
    this.outputBuffer[this.outputIndex] = value ? (byte) 1 : (byte) 0;
    this.outputIndex++;
  }

  @Override
  public void writeInt(int value) throws IOException {
    ensureSize(4);
    
    // Most significant byte first: 0x01020304 is stored as 01 02 03 04.
    this.outputBuffer[this.outputIndex] = (byte) ((value >>> 24) & 0xff);
    this.outputBuffer[this.outputIndex + 1] = (byte) ((value >>> 16) & 0xff);
    this.outputBuffer[this.outputIndex + 2] = (byte) ((value >>> 8) & 0xff);
    this.outputBuffer[this.outputIndex + 3] = (byte) ((value >>> 0) & 0xff);
    this.outputIndex += 4;
  }

  @Override
  public void writeLong(long value) throws IOException {
    ensureSize(8);
    
    this.outputBuffer[this.outputIndex] = (byte) (value >>> 56);
    this.outputBuffer[this.outputIndex + 1] = (byte) (value >>> 48);
    this.outputBuffer[this.outputIndex + 2] = (byte) (value >>> 40);
    this.outputBuffer[this.outputIndex + 3] = (byte) (value >>> 32);
    this.outputBuffer[this.outputIndex + 4] = (byte) (value >>> 24);
    this.outputBuffer[this.outputIndex + 5] = (byte) (value >>> 16);
    this.outputBuffer[this.outputIndex + 6] = (byte) (value >>> 8);
    this.outputBuffer[this.outputIndex + 7] = (byte) (value >>> 0);
    this.outputIndex += 8;
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    ensureSize(len);
    
    System.arraycopy(b, off, this.outputBuffer, this.outputIndex, len);
    this.outputIndex += len;
  }

  /**
   * Returns the whole backing array, unused capacity included; only the first getLength() bytes
   * are output.
   */
  public byte[] getData() {
    return this.outputBuffer;
  }

  public int getLength() {
    // This is the current position, not the furthest byte written, so after a backward seek it
    // reports less.
    return this.outputIndex;
  }
  
  public void reset() {
    this.outputIndex = 0;
  }
  
  @Override
  public void close() throws IOException {
  }
  
  private void ensureSize(int size) {
    if (this.outputIndex + size > this.outputBuffer.length) {
      // Example: at index 1048570 in a 1 MiB buffer, an 8-byte write needs 1048578, so the array
      // grows to 2 MiB; a 3 MiB write would add 3 MiB instead.
      resize(this.outputBuffer.length + Math.max(size, OUTPUT_RESIZE_SIZE));
    }
  }
  
  private void resize(int newSize) {
    byte[] newOutputBuffer = new byte[newSize];
    // Only bytes before the current index are copied, so data past the position after a backward
    // seek is not kept.
    System.arraycopy(this.outputBuffer, 0, newOutputBuffer, 0, this.outputIndex);
    this.outputBuffer = newOutputBuffer;
  }
}
