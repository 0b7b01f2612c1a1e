package com.sap.jvm.inspector.jvmmon;

import com.sap.jvm.util.misc.UTF8Util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * This is a simple class trying to ease the handling of packets to read from a stream.
 * 
 */
public class SimplePacketReader {

	/**
	 * ends[d] is the offset at which open packet d ends, with tags[d] beside it. Both arrays
	 * double in getPacket when nesting passes their length.
	 */
	private int[] ends = new int[20];
	private int[] tags = new int[20];
	private int depth = 0;
	private DataInputStream dis;
	/**
	 * Bytes consumed since the outermost packet began; it is reset to 0 when depth returns to 0.
	 */
	private int offset = 0;
	
	/**
	 * Sole constructor.
	 * @param is <code>InputStream</code> from which packages are to be read.
	 */
	public SimplePacketReader(InputStream is) {
		dis = new DataInputStream(is);
	}
	
	/**
	 * Detaches from InputStream, i.e. it is no longer used by this class.
	 * @throws IOException if an I/O error occurs.
	 */
	public void detach() throws IOException {
		// Skips the rest of every open packet, so the stream is left after the outermost packet.
		while (depth > 0) {
			finishPacket();
		}
		dis = null;
	}

	/**
	 * Closes the InputStream.
	 * @throws IOException if an I/O error occurs.
	 */
	public void close() throws IOException {
		dis.close();
	}
	
	private void checkActivePacket(int toRead) throws IOException {
		if (depth <= 0) {
			throw new IOException("No active packet");
		}
		// Checked only against the innermost packet, which never reaches past its parent.
		if (offset + toRead > ends[depth - 1]) {
			throw new IOException("End of packet is reached");
		}
	}

	/**
	 * Checks whether more data to read for the current packet is available.
	 * @return true, if more bytes can be read from stream.
	 */
	public boolean hasMoreData() {
		if (depth > 0 && offset < ends[depth - 1]) {
			return true;
		}
		return false;
	}
	
	/**
	 * Checks whether the given number of bytes can be read for the current packet.
	 * @param toRead how many bytes one wants to read.
	 * @return true, if at least this number of bytes can be read from stream.
	 */
	public boolean hasMoreData(int toRead) {
		if (depth > 0 && offset + toRead <= ends[depth - 1]) {
			return true;
		}
		return false;
	}
	

	/**
	 * Reads the length of the package and the return the tag of the packet.
	 * @return tag of packet
	 * @throws IOException if an I/O error occurs.
	 */
	public int getPacket() throws IOException {
		if (depth >= ends.length) {
			assert tags.length == ends.length;
			int[] newEnds = new int[ends.length * 2];
			System.arraycopy(ends, 0, newEnds, 0, ends.length);
			ends = newEnds;
			int[] newTags = new int[tags.length * 2];
			System.arraycopy(tags, 0, newTags, 0, tags.length);
			tags = newTags;
		}
		// The header is read without checking it against an enclosing packet's end.
		int size = dis.readInt();
		int tag = dis.readInt();
		// The size includes the 8-byte header. At offset 0 with size 12, the end is 12 and 4
		// payload bytes follow the header.
		ends[depth] = offset + size;
		tags[depth] = tag;
		offset += 2 * 4;
		depth++;
		return tag;
	}
	
	/**
	 * Reads the outstanding bytes of the current packet finishing it.
	 * @throws IOException if an I/O error occurs.
	 */
	public void finishPacket() throws IOException {
		if (depth <= 0) {
			throw new IOException("No active packet");
		}
		depth--;
		// Discards the unread rest of the innermost packet and continues inside its parent.
		int toSkip = ends[depth] - offset;
		while (toSkip > 0) {
			int skipped = dis.skipBytes(toSkip);
			if (skipped <= 0) {
				dis.readByte();
				skipped = 1;
			}
			toSkip -= skipped;
		}
		offset = ends[depth];
		if (depth == 0) {
			// The next top-level packet counts from zero again.
			offset = 0;
		}
	}

	/**
	 * Reads an exception from current packet.
	 * @return the stack trace of the exception or <code>null</code> if it doesn't exist.
	 * @throws IOException if an I/O error occurs.
	 */
	public String[] readException() throws IOException {
	    // Mirrors writeException: a present flag, a frame count, class name, message, the frames,
	    // then a flag for each further cause.
	    if (!readBoolean()) {
	        return null;
        }
	    ArrayList<String> lines = new ArrayList<>();
        boolean hasData = true;
        while (hasData) {
            int nrOfStackTraces = readInt32();
            lines.add(readString() + ": " + readString());
            for (int i = 0; i < nrOfStackTraces; i++) {
                lines.add("    " + readString());
            }
            hasData = readBoolean();
            if (hasData) {
                lines.add("Caused by:");
            }
        }
        return lines.toArray(new String[lines.size()]);
    }
	
	//
	// read functions according to our protocol for simple data types
	//
	
	/**
	 * Reads a boolean value from current packet.
	 * @return boolean value
	 * @throws IOException if an I/O error occurs.
	 */
	public boolean readBoolean() throws IOException {
		return readInt8() != 0;
	}

	/**
	 * Reads an 8-bit signed integer from current packet.
	 * @return 8-bit signed integer
	 * @throws IOException if an I/O error occurs.
	 */
	public byte readInt8() throws IOException {
		checkActivePacket(1);
		offset += 1;
		return dis.readByte();
	}
	
	/**
	 * Reads a 16-bit signed integer value from current packet.
	 * @return 16-bit signed integer
	 * @throws IOException if an I/O error occurs.
	 */
	public short readInt16() throws IOException {
		checkActivePacket(2);
		offset += 2;
		return dis.readShort();
	}

	/**
	 * Reads a 16-bit unsigned integer value from current packet.
	 * @return 16-bit unsigned integer
	 * @throws IOException if an I/O error occurs.
	 */
	public char readUint16() throws IOException {
		checkActivePacket(2);
		offset += 2;
		// readChar yields the 16 bits unsigned, 0 to 65535.
		return dis.readChar();
	}
	
	/**
	 * Reads a 32-bit signed integer value from current packet.
	 * @return 32-bit signed integer
	 * @throws IOException if an I/O error occurs.
	 */
	public int readInt32() throws IOException {
		checkActivePacket(4);
		offset += 4;
		return dis.readInt();
	}
	
	/**
	 * Reads a 64-bit signed integer value from current packet.
	 * @return 64-bit signed integer
	 * @throws IOException if an I/O error occurs.
	 */
	public long readInt64() throws IOException {
		checkActivePacket(8);
		offset += 8;
		return dis.readLong();
	}

	/**
	 * Reads a floating-point number from current packet.
	 * @return floating-point number
	 * @throws IOException if an I/O error occurs.
	 */
	public float readFloat() throws IOException {
		checkActivePacket(4);
		offset += 4;
		return dis.readFloat();
	}

	/**
	 * Reads a double value from current packet.
	 * @return double value.
	 * @throws IOException if an I/O error occurs.
	 */
	public double readDouble() throws IOException {
		checkActivePacket(8);
		offset += 8;
		return dis.readDouble();
	}
	
	/**
	 * Reads a string from current packet.
	 * @return a string
	 * @throws IOException if an I/O error occurs.
	 */
	public String readString() throws IOException {
		// Strings have a 16-bit unsigned length prefix, so at most 65535 bytes.
		int len = readUint16();
		byte[] utf = new byte[len];
		readBytes(utf);
		return UTF8Util.asString(utf);
	}

	/**
	 * Reads byte array from current packet.
	 * @param length size of the byte array
	 * @return byte array.
	 * @throws IOException if an I/O error occurs.
	 */
	public byte[] readBytes(int length) throws IOException {
		byte[] result = new byte[length];
		readBytes(result);
		return result;
	}
	
	/**
	 * Reads bytes from current packet, filling the given array completely.
	 * @param bytes array to be filled.
	 * @throws IOException if an I/O error occurs.
	 */
	public void readBytes(byte[] bytes) throws IOException {
		readBytes(bytes, 0, bytes.length);
	}

	/**
	 * Reads bytes from current packet.
	 * @param bytes array to be filled.
	 * @param off offset in the array.
	 * @param len number of bytes to read.
	 * @throws IOException if an I/O error occurs.
	 */
	public void readBytes(byte[] bytes, int off, int len) throws IOException {
		checkActivePacket(len);
		offset += len;
		dis.readFully(bytes, off, len);
	}
}
