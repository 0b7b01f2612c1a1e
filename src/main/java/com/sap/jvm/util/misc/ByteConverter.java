/*
 * Static helpers that encode and decode primitives at an offset in a byte array, most significant
 * byte first. The wider methods are built from the narrower ones: 64-bit values from two 32-bit
 * halves, and float and double from their raw bit patterns. There is no check beyond the array's
 * own bounds, so an offset within width bytes of the end throws ArrayIndexOutOfBoundsException.
 */
package com.sap.jvm.util.misc;

/**
 * Reads and writes primitive values in byte arrays, in big-endian (network) order, as the
 * monitoring boards and the typed packets store them.
 */
public final class ByteConverter {

    private ByteConverter() {
    }

    public static boolean readBoolean(byte[] data, int offset) {
        return data[offset] != 0;
    }

    public static short readInt16(byte[] data, int offset) {
        // Masking with 0xff stops each byte from being sign-extended. For example, the bytes 0xFF
        // 0x10 give 0xFF10, which the short cast turns into -240.
        return (short) (((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff));
    }

    public static char readUint16(byte[] data, int offset) {
        // Reads the same bits as a char, so the bytes 0xFF 0x10 give 65296 instead of -240.
        return (char) readInt16(data, offset);
    }

    public static int readInt32(byte[] data, int offset) {
        return ((data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16)
                | ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
    }

    public static long readUint32(byte[] data, int offset) {
        // Masking the sign-extended int keeps the unsigned value, so the bytes FF FF FF FF give
        // 4294967295 rather than -1.
        return readInt32(data, offset) & 0xffffffffL;
    }

    public static long readInt64(byte[] data, int offset) {
        // The low half is masked; otherwise its sign bit would fill the upper 32 bits with ones
        // after widening to long.
        return ((long) readInt32(data, offset) << 32) | (readInt32(data, offset + 4) & 0xffffffffL);
    }

    public static float readFloat(byte[] data, int offset) {
        return Float.intBitsToFloat(readInt32(data, offset));
    }

    public static double readDouble(byte[] data, int offset) {
        return Double.longBitsToDouble(readInt64(data, offset));
    }

    public static void writeInt16(byte[] data, int offset, short value) {
        // The right shift carries the sign, but the byte cast keeps only the low 8 bits, so the
        // stored bytes are the same as with an unsigned shift.
        data[offset] = (byte) (value >> 8);
        data[offset + 1] = (byte) value;
    }

    public static void writeUint16(byte[] data, int offset, char value) {
        writeInt16(data, offset, (short) value);
    }

    public static void writeInt32(byte[] data, int offset, int value) {
        data[offset] = (byte) (value >> 24);
        data[offset + 1] = (byte) (value >> 16);
        data[offset + 2] = (byte) (value >> 8);
        data[offset + 3] = (byte) value;
    }

    public static void writeInt64(byte[] data, int offset, long value) {
        writeInt32(data, offset, (int) (value >> 32));
        writeInt32(data, offset + 4, (int) value);
    }

    public static void writeFloat(byte[] data, int offset, float value) {
        writeInt32(data, offset, Float.floatToIntBits(value));
    }

    public static void writeDouble(byte[] data, int offset, double value) {
        writeInt64(data, offset, Double.doubleToLongBits(value));
    }
}
