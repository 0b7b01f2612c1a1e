package com.sap.jvm.profiling.resource;

import java.io.EOFException;

/**
 * A basic resource reader implementation for in-memory byte arrays.
 * 
 */
public class ByteArrayBasicResourceReader extends AbstractBasicResourceReader {

	/**
	 * Creates a resource reader with all data.
	 * 
	 * @param data The complete binary data.
	 */
	public ByteArrayBasicResourceReader(byte[] data) {
		this(data, 0, data.length);
	}
	
	/**
	 * Creates a resource reader with the given portion of a byte array as parameters.
	 * 
	 * @param data The data to read.
	 * @param offset The index in the array at which reading starts.
	 * @param len The number of bytes that should be read at most.
	 */
	public ByteArrayBasicResourceReader(byte[] data, int offset, int len) {
		this.data = data;
		this.index = offset;
		// Reading starts at offset, and len bounds the readable bytes from there.
		this.size = offset + len;
	}
	
	/**
	 * All bytes are in memory from construction, so there is nothing to fetch.
	 */
	@Override
	protected void ensureBytes(int nrOfBytes) throws EOFException {
		//Basically, there is no data that can run out here.
		return;
	}
	
	/**
	 * Returns the underlying bytes array.
	 * 
	 * @return The underlying bytes.
	 */
	public byte[] getBytes() {
		// The same array that was passed to the constructor, not a copy.
		return this.data;
	}


}
