/*
 * Routes each generic read of AbstractDataFile to its little-endian variant, and offers static
 * helpers that decode the same layouts from the start of a byte array, which must be long enough.
 */
package com.sap.jvm.tools.dumps.impl.common;

import java.io.IOException;

/**
 * A class to read from a dump file with little-endian byte order.
 */
public final class LittleEndianDataFile extends AbstractDataFile {

    public LittleEndianDataFile(String fileName) throws IOException {
        super(fileName);
    }

    @Override
    public short readInt16(long offset) {
        return readInt16LE(offset);
    }

    @Override
    public char readUint16(long offset) {
        return readUint16LE(offset);
    }

    @Override
    public int readInt32(long offset) {
        return readInt32LE(offset);
    }

    @Override
    public long readUint32(long offset) {
        return readUint32LE(offset);
    }

    @Override
    public long readInt64(long offset) {
        return readInt64LE(offset);
    }

    /**
     * Returns the 16-bit signed integer in the first 2 array positions; data[0] is the least
     * significant byte, e.g. {0x34, 0x12} gives 0x1234.
     */
    static public short getInt16(byte[] data) {
        // Masking with 0xFF stops sign extension; the short cast restores the sign, so {0xFF,
        // 0xFF} gives -1.
        return (short) ((data[0] & 0xFF) | ((data[1] & 0xFF) << 8));
    }

    /**
     * Returns the 16-bit unsigned integer in the first 2 array positions.
     */
    static public char getUint16(byte[] data) {
        // As char the same bytes {0xFF, 0xFF} give 65535.
        return (char) ((data[0] & 0xFF) | ((data[1] & 0xFF) << 8));
    }

    /**
     * Returns the 32-bit signed integer in the first 4 array positions.
     */
    static public int getInt32(byte[] data) {
        // Shifting the top byte by 24 lands it in the int sign bit, so {0, 0, 0, 0x80} gives a
        // negative value.
        return (data[0] & 0xFF)
                | ((data[1] & 0xFF) << 8)
                | ((data[2] & 0xFF) << 16)
                | ((data[3] & 0xFF) << 24);
    }

    /**
     * Returns the 32-bit unsigned integer in the first 4 array positions.
     */
    static public long getUint32(byte[] data) {
        // 0xFFL makes the arithmetic long, so {0, 0, 0, 0x80} gives 2147483648 instead.
        return (data[0] & 0xFFL)
                | ((data[1] & 0xFFL) << 8)
                | ((data[2] & 0xFFL) << 16)
                | ((data[3] & 0xFFL) << 24);
    }

    /**
     * Returns the 64-bit signed integer in the first 8 array positions.
     */
    static public long getInt64(byte[] data) {
        // Long masks are required here too: an int shifted by 32 or more would wrap its shift
        // count and misplace bytes.
        return (data[0] & 0xFFL)
                | ((data[1] & 0xFFL) << 8)
                | ((data[2] & 0xFFL) << 16)
                | ((data[3] & 0xFFL) << 24)
                | ((data[4] & 0xFFL) << 32)
                | ((data[5] & 0xFFL) << 40)
                | ((data[6] & 0xFFL) << 48)
                | ((data[7] & 0xFFL) << 56);
    }
}
