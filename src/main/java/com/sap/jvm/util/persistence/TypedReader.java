package com.sap.jvm.util.persistence;

import java.io.EOFException;
import java.io.IOException;

/**
 * A {@link TypedReader} converts a binary input stream or a
 * a binary packet into a typed input stream. All multi-byte integers
 * are transported in Big-Endian. This class and the corresponding writer
 *  can be used for any file format or network protocol as long
 * as it has TypedPacketSupport or not. If you use it with a TypedPacketReader
 * the protocol looks like this:
 * 
 * | <MessagePacket Type (2 Byte)> | <MessageLength(2 Byte)> |  <MessagePacketContent(MessageLength Bytes)>|
 * 
 */
public interface TypedReader {

    public boolean hasNext() throws EOFException;

    public boolean hasNext(int nrOfBytes) throws EOFException;
    
    public boolean readBoolean() throws EOFException;
    
    /**
     * Reads a 32Bit array of booleans encoded as a bitmask
     *  
     * @return the booleans extracted from the 32bit array
     * @throws EOFException
     */
    public boolean[] readBooleanArray() throws EOFException;
        
    /**
     * Signed and unsigned forms of the same width differ only in sign: the byte 0xFF reads as -1
     * here and as 255 through readUint8.
     */
    public byte readInt8() throws EOFException;
    
    public byte peekInt8() throws EOFException;

    /**
     * Unsigned reads return a wider type so the whole range stays non-negative: 0..255 fits in a
     * short.
     */
    public short readUint8() throws EOFException;

    public short peekUint8() throws EOFException;

    /**
     * 0xFFFF reads as -1 here and as 65535 through readUint16.
     */
    public short readInt16() throws EOFException;
    
    public short peekInt16() throws EOFException;

    /**
     * char is Java's unsigned 16-bit type and holds 0..65535.
     */
    public char readUint16() throws EOFException;
    
    public char peekUint16() throws EOFException;

    public int readInt32() throws EOFException;
    
    public int peekInt32() throws EOFException;
   
    public int readCompressedInt32() throws EOFException;

    /**
     * Reads a compressed scaled int.
     * 
     * @param offset the offset applied to the read value
     * @param isSlopedScale determines if the offset of a previous call is used
     * @return a scaled long
     * @throws EOFException
     */
    public long readScaledInt32(long offset, boolean isSlopedScale) throws EOFException;
    
	/**
	 * An unsigned 32-bit value can reach 4294967295, which needs a long.
	 */
	public long readUint32() throws EOFException;
    
    public long peekUint32() throws EOFException;

    public long readExpCompressedUint32(boolean hasTimestampCompression) throws EOFException;
    
    /**
     * Eight bytes, big-endian like every other multi-byte integer.
     */
    public long readInt64() throws EOFException;
    
    public long peekInt64() throws EOFException;

    public long readCompressedInt64() throws EOFException;
    
    public long readInt64Percentage(long fullTickValue, boolean isNullPercentage) throws EOFException;

    public long readInt64InvPercentage(long fullTickValue, boolean isNullPercentage) throws EOFException;
    
    public float readFloat() throws EOFException;
    
    public double readDouble() throws EOFException;
    
    public String readString() throws EOFException;

    public String readBigString() throws EOFException;
    
    public void readBytes(byte[] buffer) throws EOFException;
    
    public void readBytes(byte[] buffer, int offset, int length) throws EOFException;

    public byte[] readRemainingBytes() throws EOFException;

    /**
     * Reads a version identifier and <code>throws {@link VersionMismatchException}</code>
     * if the read value is not between the minimum and the maximum version.
     * 
     * @param previousSupportedMinimumVersion minimum supported version read from the stream
     * @param previousSupportedMaximumVersion maximum supported version read from the stream
     * @return the read version identifier  
     * @throws IOException when the version is out of range or when the value could not be read
     */
    public int readVersion(int previousSupportedMinimumVersion, int previousSupportedMaximumVersion) throws IOException;
    
    /**
     * Reads a version and <code>throws {@link VersionMismatchException}</code>
     * if the read value is not between 0 and the maximum version.
     * 
     * @param maximumSupportedVersion the maximum supported version
     * @return the read version identifier
     * @throws IOException when the version is out of range or when the value could not be read
     */
    public int readVersion(int maximumSupportedVersion) throws IOException;

}
