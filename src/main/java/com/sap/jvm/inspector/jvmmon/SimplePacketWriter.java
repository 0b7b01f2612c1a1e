package com.sap.jvm.inspector.jvmmon;

import com.sap.jvm.util.misc.ByteConverter;
import com.sap.jvm.util.misc.UTF8Util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UTFDataFormatException;

/**
 * This is a simple class trying to ease the handling of packets to write to a stream. 
 */
public class SimplePacketWriter  {
	/**
	 * starts[d] is where the 8-byte header of open packet d begins in the buffer; tags[d] is its
	 * tag.
	 */
	private int[] starts;
	private int[] tags;
	private int depth;
	private OutputStream os;
	/**
	 * The whole outermost packet is assembled here and only reaches the stream when it ends.
	 */
	private byte[] buffer;
	private int offset;
	
	/**
	 * Sole constructor. 
	 *
	 * @param os the <code>OutputStream</code> where data are to be written to.
	 */
	public SimplePacketWriter(OutputStream os) {
		this.os = os;
		buffer = new byte[8192];
		starts = new int[20];
		tags = new int[20];
	}
	
	/**
	 * Detaches from OutputStream, i.e. it is no longer used by this class.
	 * @throws IOException if an I/O error occurs.
	 */
	public void detach() throws IOException {
		while (depth > 0) {
			// Closes open packets innermost first, passing each one's own tag so the tag check
			// passes.
			endPacket(tags[depth - 1]);
		}
		os = null;
	}

	/**
	 * Closes the OutputStream.
	 * @throws IOException if an I/O error occurs.
	 */
	public void close() throws IOException {
		os.close();
	}
	
	/**
	 * Starts a package.
	 * @param tag current tag.
	 */
	public void startPacket(int tag) {
		if (depth >= starts.length) {
			assert tags.length == starts.length;
			int[] newStarts = new int[starts.length * 2];
			System.arraycopy(starts, 0, newStarts, 0, starts.length);
			starts = newStarts;
			int[] newTags = new int[tags.length * 2];
			System.arraycopy(tags, 0, newTags, 0, tags.length);
			tags = newTags;
		}
		starts[depth] = offset;
		tags[depth] = tag;
		depth++;
		// Reserves the size and tag header, which endPacket fills in.
		offset += 2 * 4;
	}
	
	/**
	 * Commits the current package by writing the packet length.
	 * @param tag to be check with previous tag.
	 * @throws IOException if an I/O error occurs.
	 */
	public void endPacket(int tag) throws IOException {
		if (depth <= 0) {
			throw new IOException("No active packet");
		}
		if (tags[depth - 1] != tag) {
			throw new IOException("Expected tag " + tags[depth - 1] + " but got " + tag);
		}
		// Rewinds to the header, writes the size including the header, then restores. A packet at
		// 0 holding one int32 ends at 12 and records size 12.
		int oldOffset = offset;
		offset = starts[depth - 1];
		writeInt32(oldOffset - offset);
		writeInt32(tag);
		offset = oldOffset;
		depth--;
		if (depth == 0) {
			// Only the outermost packet writes and flushes the buffer; nested ones just patch
			// their headers.
			os.write(buffer, 0, offset);
			os.flush();
			offset = 0;
		}
	}

	private void ensureLength(int length) {
		// Doubles the buffer until the write fits.
		while (offset + length >= buffer.length) {
			byte[] newBuffer = new byte[buffer.length * 2];
			System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
			buffer = newBuffer;
		}
	}

	private void checkActivePacket() throws IOException {
		if (depth <= 0) {
			throw new IOException("Not active packet");
		}
	}

	/**
	 * A null throwable writes only false. The frame count comes before the class name, and causes
	 * are written recursively after a true flag.
	 */
	public void writeException(Throwable t) throws IOException {
	    writeBoolean(t != null);
	    if (t != null) {
	        StackTraceElement[] elements = t.getStackTrace();
	        writeInt32(elements.length);
	        writeString(t.getClass().getName());
	        // A null message goes out as an empty string, so the reader gets an empty string.
	        writeString(t.getMessage());
	        for (StackTraceElement e : elements) {
	            writeString(e.toString());
	        }
	        Throwable c = t.getCause();
	        writeException(c);
	    }
	}
	
	//
	// writing functions according to our protocol for simple data types
	//
	
	/**
	 * Writes a boolean value into current packet.
	 * @param value a boolean value.
	 * @throws IOException if an I/O error occurs.
	 */
	public void writeBoolean(boolean value) throws IOException {
		writeInt8(value ? (byte) 1 : (byte) 0);
	}
	
	/**
	 * Writes an 8-bit signed integer into current packet.
	 * @param value a 8-bit signed integer value.
	 * @throws IOException if an I/O error occurs.
	 */
	public void writeInt8(byte value) throws IOException {
		checkActivePacket();
		ensureLength(1);
		buffer[offset++] = value;
	}
	
	/**
	 * Writes a 16-bit unsigned integer value into current packet.
	 * @param value a 16-bit unsigned integer .
	 * @throws IOException if an I/O error occurs.
	 */
	public void writeUint16(char value) throws IOException {
		checkActivePacket();
		ensureLength(2);
		ByteConverter.writeUint16(buffer, offset, value);
		offset += 2;
	}

	/**
	 * Writes a 16-bit signed integer value into current packet.
	 * @param value a 16-bit signed integer value.
	 * @throws IOException if an I/O error occurs.
	 */
	public void writeInt16(short value) throws IOException {
		checkActivePacket();
		ensureLength(2);
		ByteConverter.writeInt16(buffer, offset, value);
		offset += 2;
	}
	
	/**
	 * Writes a 32-bit signed integer value into current packet.
	 * @param value a 32-bit signed integer value.
	 * @throws IOException if an I/O error occurs.
	 */
	public void writeInt32(int value) throws IOException {
		checkActivePacket();
		ensureLength(4);
		ByteConverter.writeInt32(buffer, offset, value);
		offset += 4;
	}
	
	/**
	 * Writes a 64-bit signed integer value into current packet.
	 * @param value a 64-bit signed integer value.
	 * @throws IOException if an I/O error occurs.
	 */
	public void writeInt64(long value) throws IOException {
		checkActivePacket();
		ensureLength(8);
		ByteConverter.writeInt64(buffer, offset, value);
		offset += 8;
	}
	
	/**
	 * Writes a float point into current packet.
	 * @param value a floating point value.
	 * @throws IOException if an I/O error occurs.
	 */
	public void writeFloat(float value) throws IOException {
		// floatToIntBits maps every NaN to one canonical bit pattern.
		writeInt32(Float.floatToIntBits(value));
	}
	
	/**
	 * Writes a double value into current packet.
	 * @param value a double value.
	 * @throws IOException if an I/O error occurs.
	 */
	public void writeDouble(double value) throws IOException {
		writeInt64(Double.doubleToLongBits(value));
	}
	
	/**
	 * Writes a string into current packet.
	 * @param value a string value
	 * @throws IOException if an I/O error occurs.
	 */
	public void writeString(String value) throws IOException {
		if (value == null) {
			// The reader cannot tell null from an empty string.
			writeString("");
			return;
		}
		byte[] utf = UTF8Util.modifiedUTF8(value);
		int length = utf.length;
        // The limit matches the 16-bit length prefix that readString expects.
        if (length > 65535) {
            throw new UTFDataFormatException("encoded string too long: " + length + " bytes");
        }
        writeUint16((char) length);
        writeBytes(utf, 0, length);
	}
	
	/**
	 * Writes bytes into current packet.
	 * @param data bytes array.
	 * @throws IOException if an I/O error occurs.
	 */
	public void writeBytes(byte[] data) throws IOException {
		writeBytes(data, 0, data.length);
	}
	
	/**
	 * Writes bytes into current packet.
	 * @param data bytes array.
	 * @param off offset in bytes array data.
	 * @param len length in bytes array data.
	 * @throws IOException if an I/O error occurs.
	 */
	public void writeBytes(byte[] data, int off, int len) throws IOException {
		checkActivePacket();
		ensureLength(len);
		System.arraycopy(data, off, buffer, offset, len);
		offset += len;
	}
}
