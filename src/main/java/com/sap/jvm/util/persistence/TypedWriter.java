package com.sap.jvm.util.persistence;

import java.io.IOException;

/**
 * A {@link TypedWriter} converts a typed input stream
 * to a binary output stream. All multi-byte integers
 * are transported in Big-Endian. This class can be used for any file format or network
 * protocol as long as it does not have TypedPacketSupport.
 */
public interface TypedWriter {

    public void writeBoolean(boolean ihMsg) throws IOException;

    public void writeInt32(int value) throws IOException;
    
    /**
     * Writes a compressed positive int
     * @param value the value to write
     * @throws IOException
     */
    public void writeCompressedInt32(int value) throws IOException;

    /**
     * Pairs with readVersion on TypedReader, which rejects values outside the supported range.
     */
    public void writeVersion(int version) throws IOException;

    /**
     * Takes a short, so 0xFFFF is passed as -1.
     */
    public void writeInt16(short value) throws IOException;

  /**
   * Takes a char, Java's unsigned 16-bit type, so 0..65535 passes without a sign; writeInt16
   * writes the same 16 bits from a short.
   */
  public void writeUint16(char value) throws IOException;

    public void writeInt8(int value) throws IOException;

    public void writeInt64(long value) throws IOException;

    public void writeFloat(float value) throws IOException;
    
    public void writeDouble(double value) throws IOException;

    public void writeString(String value) throws IOException;

    public void writeBigString(String value) throws IOException;


    public void writeStringSafe(String value) throws IOException;

    public void writeUTF(byte[] in, int offset, int len) throws IOException;

    public void writeUTF(byte[] in) throws IOException;
	
	public void writeBytes(byte[] in) throws IOException;

	public void writeBytes(byte[] in, int offset, int len) throws IOException;
}
