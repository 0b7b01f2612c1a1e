/*
 * Serves as an in-memory packet destination that keeps a growable byte array and writes multi-byte
 * values big-endian at a movable position. Seek lets a caller go back and overwrite earlier bytes,
 * as EventBufferWriterRunnable does to fill in the payload length it left as a placeholder.
 */
package com.sap.jvm.profiling.controller.impl.resource;

import java.io.IOException;

public final class ByteArrayWriterDestination implements PacketWriterDestination
{
  /**
   * Each instance allocates 5 MiB up front.
   */
  private final static int BUFFER_SIZE = ( 1024 * 1024 * 5 ); // 5MB
  /**
   * The minimum amount by which ensureSize grows the array.
   */
  private final static int OUTPUT_RESIZE_SIZE = (1024*1024); // 1 MB

  private byte[] outputBuffer;
  /**
   * Holds both the write position and the reported length, so after seek(9) getLength returns 9
   * even if more bytes were written earlier.
   */
  private int outputIndex;

  public ByteArrayWriterDestination()
  {
    super();
    this.outputBuffer = new byte[BUFFER_SIZE];
    this.outputIndex = 0;
  }

  public long getOffset() throws IOException
  {
    return this.outputIndex;
  }

  public void seek(long pos) throws IOException
  {
    // The check runs only when assertions are enabled; otherwise the int cast truncates larger
    // positions.
    assert pos < Integer.MAX_VALUE;
    this.outputIndex = (int) pos;
  }

  public void writeBoolean(boolean b) throws IOException
  {
    ensureSize( 1 );
    this.outputBuffer[this.outputIndex] = b ? (byte) 1 : (byte) 0;
    this.outputIndex += 1;
  }

  public void writeInt(int i) throws IOException
  {
    ensureSize( 4 );
    // The most significant byte comes first, so 0x01020304 is stored as 01 02 03 04.
    this.outputBuffer[this.outputIndex + 0] = (byte) ( ( i >>> 24 ) & 0xFF);
    this.outputBuffer[this.outputIndex + 1] = (byte) ( ( i >>> 16 ) & 0xFF);
    this.outputBuffer[this.outputIndex + 2] = (byte) ( ( i >>> 8 ) & 0xFF);
    this.outputBuffer[this.outputIndex + 3] = (byte) ( ( i >>> 0) & 0xFF);
    this.outputIndex += 4;
  }

  public void writeLong(long l) throws IOException
  {
    ensureSize( 8 );
    this.outputBuffer[this.outputIndex + 0] = (byte) ( l >>> 56);
    this.outputBuffer[this.outputIndex + 1] = (byte) ( l >>> 48);
    this.outputBuffer[this.outputIndex + 2] = (byte) ( l >>> 40);
    this.outputBuffer[this.outputIndex + 3] = (byte) ( l >>> 32);
    this.outputBuffer[this.outputIndex + 4] = (byte) ( l >>> 24);
    this.outputBuffer[this.outputIndex + 5] = (byte) ( l >>> 16);
    this.outputBuffer[this.outputIndex + 6] = (byte) ( l >>> 8);
    this.outputBuffer[this.outputIndex + 7] = (byte) ( l >>> 0);
    this.outputIndex += 8;
  }

  public void write(byte[] bytes, int offset, int length) throws IOException
  {
    ensureSize( length );
    System.arraycopy( bytes, offset, this.outputBuffer, this.outputIndex, length );
    this.outputIndex += length;
  }

  public byte[] getData()
  {
    // Returns the backing array itself, which is usually longer than the data; only the first
    // getLength bytes are meaningful.
    return this.outputBuffer;
  }

  public int getLength()
  {
    return this.outputIndex;
  }
  
  public void reset()
  {
    // The array and its grown capacity are kept, and old bytes stay until they are overwritten.
    this.outputIndex = 0;
  }

  public void close() throws IOException
  {}

  /**
   * make sure we reserve more space when we need it
   */
  private void ensureSize(int size)
  {
    // Grows by the larger of the request and 1 MiB; for example, a full 5 MiB buffer that needs 8
    // more bytes grows to 6 MiB.
    if (this.outputIndex + size > this.outputBuffer.length)
      resize(this.outputBuffer.length + Math.max(size,OUTPUT_RESIZE_SIZE));
  }

  private void resize( int newSize )
  {
    byte[] newOutputBuffer = new byte[newSize];
    System.arraycopy( outputBuffer, 0, newOutputBuffer, 0, outputIndex );
    outputBuffer = newOutputBuffer;
  }
}
