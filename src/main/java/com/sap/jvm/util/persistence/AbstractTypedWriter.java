package com.sap.jvm.util.persistence;

import com.sap.jvm.util.misc.UTF8Util;

import java.io.IOException;

/**
 * This class is an abstract implementation of the {@link TypedWriter}
 * interface. Most methods are implemented by reformatting the corresponding
 * {@code intValue} or {@code longValue} into a byte array and using
 * {@code writeBytes} to send the converted values to the implementor.
 * Methods that must be overridden include {@code writeBytes}.
 * 
 */
public abstract class AbstractTypedWriter implements TypedWriter {
	/**
	 * Protected base constructor.
	 */
	protected AbstractTypedWriter() {
		/* empty */
	}

	/**
	 * This writes a byte according to the requirements of
	 * {@code DataOutput}. It delegates to {@code writeInt8} for that.
	 * 
	 * @param value A boolean value.
	 * @throws java.io.IOException if an I/O error occurrs.
	 */
	public void writeBoolean(final boolean value) throws java.io.IOException {
		writeInt8(value ? 1 : 0);
	}

	/**
	 * Scratch buffer shared by all fixed-width writes. Each call overwrites it, so writeBytes must
	 * be done with the bytes before it returns, and one writer cannot serve concurrent callers.
	 */
	private final byte[] data = new byte[8];

	/**
	 * Writes 4 bytes starting with the upper most bits.
	 * 
	 * @param value A 32-bit data value.
	 * @throws java.io.IOException if an I/O error occurrs.
	 */
	public void writeInt32(final int value) throws java.io.IOException {
		// Big-endian, most significant byte first: e.g. 0x01020304 is written as 01 02 03 04.
		data[0] = (byte) ((value >>> 24) & 0xFF);
		data[1] = (byte) ((value >>> 16) & 0xFF);
		data[2] = (byte) ((value >>> 8) & 0xFF);
		data[3] = (byte) ((value >>> 0) & 0xFF);
		writeBytes(data, 0, 4);
	}

	/**
	 * Writes an int. If the value is positive and not greater than
	 * {@code Int16.MAX_VALUE} it is written as an {@code Int16}. Otherwise
	 * it is written as {@code uint16(-1)} followed by an {@code Int32}.
	 * 
	 * @param value A signed value from {@code Int32.MIN_VALUE} to
	 *            {@code Int32.MAX_VALUE}.
	 * @throws java.io.IOException if an I/O error occurrs.
	 * 
	 * @see com.sap.jvm.util.persistence.TypedWriter#writeCompressedInt32(int)
	 */
	public void writeCompressedInt32(final int value) throws java.io.IOException {
		// Values in 0..32767 never start with 0xFFFF, so the reader can tell the two forms apart.
		// E.g. 40000 becomes FF FF 00 00 9C 40, and -1 becomes six 0xFF bytes.
		if(value >= 0 && value <= 32767) {
			writeInt16((short)value);
		} else {
			writeUint16('\uffff');
			writeInt32(value);
		}
	}

	public void writeVersion(final int version) throws IOException {
		writeInt32(version);
	}

	/**
	 * This writes 2 bytes starting with the upper most bits.
	 * 
	 * @param value A 16-bit data value.
	 * @throws java.io.IOException if an I/O error occurrs.
	 */
	public void writeInt16(final short value) throws java.io.IOException {
		data[0] = (byte) ((value >>> 8) & 0xFF);
		data[1] = (byte) ((value >>> 0) & 0xFF);
		writeBytes(data, 0, 2);
	}

	/**
	 * This writes 2 bytes starting with the upper most bits.
	 * 
	 * @param value A 16-bit data value.
	 * @throws java.io.IOException if an I/O error occurrs.
	 */
	public void writeUint16(final char value) throws java.io.IOException {
		data[0] = (byte) ((value >>> 8) & 0xFF);
		data[1] = (byte) ((value >>> 0) & 0xFF);
		writeBytes(data, 0, 2);
	}

	/**
	 * Writes one 8-bit byte.
	 * 
	 * @param value 8-bit byte to be written.
	 * @throws java.io.IOException if an I/O error occurrs.
	 */
	public void writeInt8(final int value) throws java.io.IOException {
		// Only the low 8 bits of value are kept.
		data[0] = (byte) value;
		writeBytes(data, 0, 1);
	}

	/**
	 * This writes 8 bytes starting with the upper most bits.
	 * 
	 * @param value A 64-bit data value.
	 * @throws java.io.IOException if an I/O error occurrs.
	 */
	public void writeInt64(final long value) throws java.io.IOException {
		data[0] = (byte) (value >>> 56);
		data[1] = (byte) (value >>> 48);
		data[2] = (byte) (value >>> 40);
		data[3] = (byte) (value >>> 32);
		data[4] = (byte) (value >>> 24);
		data[5] = (byte) (value >>> 16);
		data[6] = (byte) (value >>> 8);
		data[7] = (byte) (value >>> 0);
		writeBytes(data, 0, 8);
	}

	/**
	 * This writes 4 bytes starting with the upper most bits. The
	 * floating-point value is converted as if by {@code
	 * Float.floatToIntBits}.
	 * 
	 * @param value A 32-bit floating point value.
	 * @throws java.io.IOException if an I/O error occurrs.
	 */
	public void writeFloat(final float value) throws java.io.IOException {
		writeInt32(Float.floatToIntBits(value));
	}

	/**
	 * This writes 8 bytes starting with the upper most bits. The
	 * floating-point value is converted as if by {@code
	 * java.lang.Double.doubleToLongBits}.
	 * 
	 * @param value A 64-bit floating point value.
	 * @throws java.io.IOException if an I/O error occurrs.
	 */
	public void writeDouble(final double value) throws java.io.IOException {
		writeInt64(Double.doubleToLongBits(value));
	}

	/**
	 * Encodes the given string as a Java UTF-8 encoded string. Passes the
	 * string to the other writers.
	 * 
	 * @param value The String to be written.
	 * @throws java.io.IOException if an I/O error occurrs.
	 */
	public void writeString(final String value) throws java.io.IOException {
		// null is written like an empty string: a zero length with no bytes.
		final byte[] utf = ((value == null) ? new byte[0] : UTF8Util.modifiedUTF8(value));
		final int length = utf.length;
		// The length prefix is an unsigned 16-bit value, which caps the encoded form at 65535
		// bytes.
		if (length > 65535) {
			throw new java.io.UTFDataFormatException("encoded string too long: " + length + " bytes");
		} else {
			writeUint16((char)length);
			writeBytes(utf, 0, length);
		}
	}

	/**
	 * Works like the {@link #writeString(String)} method but at first it
	 * checks whether the "value" argument is null and writes an empty
	 * string in that case.
	 * 
	 * @param value A string to be written.
	 * @throws java.io.IOException if an I/O error occurrs.
	 */
	public void writeStringSafe(final String value) throws java.io.IOException {
		if (value == null) {
			writeString("");
		} else {
			writeString(value);
		}
	}

	/**
	 * Encodes the given string as a Java UTF-8 encoded string in "big"
	 * format (for strings longer than 64k). Passes the string to the other
	 * writers.
	 * 
	 * @param value A string to be written.
	 * @throws java.io.IOException if an I/O error occurrs.
	 */
	public void writeBigString(final String value) throws java.io.IOException {
		final byte[] utf = ((value == null) ? new byte[0] : UTF8Util.modifiedUTF8(value));
		final int length = utf.length;
		// Signed 32-bit length prefix, read back by readBigString.
		writeInt32(length);
		writeBytes(utf, 0, length);
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.util.persistence.TypedWriter#writeUTF(byte[], int, int)
	 */
	public void writeUTF(final byte[] bytes, final int offset, final int length) throws java.io.IOException {
		// The cast keeps the low 16 bits, so any length outside 0..65535 no longer equals the
		// original and is rejected.
		final char len = (char) length;
		if (len != length) {
            throw new java.io.UTFDataFormatException("UTF string too long: "+length+" bytes");
        }
		writeUint16(len);
        writeBytes(bytes, offset, length);
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.util.persistence.TypedWriter#writeUTF(byte[])
	 */
	public void writeUTF(final byte[] bytes) throws java.io.IOException {
		// Same 16-bit range check as the three-argument writeUTF.
		final char len = (char) bytes.length;
		if (len != bytes.length) {
            throw new java.io.UTFDataFormatException("UTF string too long: "+bytes.length+" bytes");
        }
        writeUint16(len);
		writeBytes(bytes, 0, len);		
	}
	

	/* (non-Javadoc)
	 * @see com.sap.jvm.util.persistence.TypedWriter#writeBytes(byte[])
	 */
	public void writeBytes(final byte[] bytes) throws java.io.IOException {
		writeBytes(bytes, 0, bytes.length);
	}

}
