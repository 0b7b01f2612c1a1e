package com.sap.jvm.tools.dumps.impl.common;

import java.io.IOException;

/**
 * A class to read from a dump file with big-endian byte order.
 */
public final class BigEndianDataFile extends AbstractDataFile {

    public BigEndianDataFile(String fileName) throws IOException {
        super(fileName);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public short readInt16(long offset) {
        return readInt16BE(offset);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public char readUint16(long offset) {
        return readUint16BE(offset);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int readInt32(long offset) {
        return readInt32BE(offset);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long readUint32(long offset) {
        return readUint32BE(offset);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public long readInt64(long offset) {
        return readInt64BE(offset);
    }
    
    
    /**
     * Returns a 16-bit signed integer given by the first 2
     * byte array positions.
     * @return a 16-bit signed integer
     */
    static public short getInt16(byte[] data) {
        // data[0] is the most significant byte, e.g. {0x12, 0x34} gives 0x1234.
        return (short) ((data[1] & 0xFF)
                | ((data[0] & 0xFF) << 8));
    }

    /**
     * Returns a 16-bit unsigned integer given by the first 2
     * byte array positions.
     * @return a 16-bit unsigned integer
     */
    static public char getUint16(byte[] data) {
        return (char) (data[1] & 0xFF
                | ((data[0] & 0xFF) << 8));
    }
    
    /**
     * Returns a 32-bit signed integer given by the first 4
     * byte array positions.
     * @return a 32-bit signed integer
     */
    static public int getInt32(byte[] data) {
        // Needs at least 4 bytes. {0xFF, 0, 0, 1} gives a negative int, because data[0] lands in
        // the sign bit.
        return ((data[3] & 0xFF))
                | ((data[2] & 0xFF) << 8)
                | ((data[1] & 0xFF) << 16)
                | ((data[0] & 0xFF) << 24);
    }
    
    /**
     * Returns a 32-bit unsigned integer given by the first 4
     * byte array positions.
     * @return a 32-bit unsigned integer
     */
    static public long getUint32(byte[] data) {
        // 0xFFL keeps a leading byte of 0x80 or more from sign-extending; four 0xFF bytes give
        // 4294967295.
        return ((data[3] & 0xFFL))
                | ((data[2] & 0xFFL) << 8)
                | ((data[1] & 0xFFL) << 16)
                | ((data[0] & 0xFFL) << 24);
    }
    
    /**
     * Returns a 64-bit signed integer given by the first 8
     * byte array positions.
     * @return a 64-bit signed integer
     */
    static public long getInt64(byte[] data) {
        // Needs at least 8 bytes, otherwise ArrayIndexOutOfBoundsException is thrown.
        return ((data[7] & 0xFFL))
                | ((data[6] & 0xFFL) << 8L)
                | ((data[5] & 0xFFL) << 16L)
                | ((data[4] & 0xFFL) << 24L)
                | ((data[3] & 0xFFL) << 32L)
                | ((data[2] & 0xFFL) << 40L)
                | ((data[1] & 0xFFL) << 48L)
                | ((data[0] & 0xFFL) << 56L);
    }

}
