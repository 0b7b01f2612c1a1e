package com.sap.jvm.util.persistence;

import com.sap.jvm.util.misc.ByteConverter;
import com.sap.jvm.util.misc.UTF8Util;

import java.io.IOException;

/**
 * A base class which implements most of the {@link TypedReader} interface.
 * 
 */
public abstract class AbstractTypedReader implements TypedReader {

	// Values returned by readExpCompressedUint32 for a compressed index byte
	private static final long[] uint32ExpMapping = new long[]{
				0L, 1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L, 10L, 11L, 12L, 14L, 15L,
				16L, 17L, 19L, 20L, 22L, 24L, 26L, 28L, 31L, 33L, 36L, 39L, 42L, 46L, 50L, 54L, 59L, 64L, 69L, 75L, 81L,
				88L, 95L, 103L, 112L, 121L, 131L, 142L, 154L, 167L, 181L, 196L, 212L, 230L, 249L, 270L, 292L, 317L, 343L,
				372L, 403L, 437L, 473L, 512L, 555L, 601L, 651L, 706L, 765L, 828L, 897L, 972L, 1053L, 1141L, 1236L, 1339L,
				1450L, 1571L, 1702L, 1844L, 1998L, 2164L, 2344L, 2540L, 2751L, 2980L, 3229L, 3498L, 3789L, 4105L, 4447L,
				4817L, 5218L, 5653L, 6124L, 6634L, 7186L, 7785L, 8433L, 9136L, 9897L, 10721L, 11614L, 12581L, 13629L,
				14764L, 15994L, 17326L, 18769L, 20332L, 22026L, 23860L, 25848L, 28001L, 30333L, 32859L, 35596L, 38561L,
				41772L, 45251L, 49020L, 53103L, 57526L, 62317L, 67507L, 73130L, 79221L, 85819L, 92967L, 100709L, 109097L,
				118184L, 128027L, 138690L, 150241L, 162754L, 176310L, 190994L, 206901L, 224134L, 242801L, 263023L, 284930L,
				308661L, 334368L, 362217L, 392385L, 425066L, 460468L, 498819L, 540364L, 585370L, 634124L, 686938L, 744151L,
				806129L, 873269L, 946002L, 1024791L, 1110143L, 1202604L, 1302765L, 1411269L, 1528809L, 1656139L, 1794074L,
				1943497L, 2105366L, 2280716L, 2470670L, 2676445L, 2899358L, 3140837L, 3402428L, 3685806L, 3992786L,
				4325334L, 4685578L, 5075826L, 5498577L, 5956538L, 6452640L, 6990062L, 7572243L, 8202913L, 8886110L,
				9626208L, 10427947L, 11296460L, 12237309L, 13256519L, 14360615L, 15556669L, 16852338L, 18255920L, 19776402L,
				21423521L, 23207823L, 25140735L, 27234633L, 29502925L, 31960138L, 34622004L, 37505569L, 40629298L,
				44013193L, 47678923L, 51649961L, 55951734L, 60611790L, 65659969L, 71128595L, 77052687L, 83470179L,
				90422166L, 97953163L, 106111395L, 114949102L, 124522876L, 134894021L, 146128948L, 158299600L, 171483909L,
				185766301L, 201238232L, 217998774L, 236155253L, 255823931L, 277130757L, 300212165L, 325215956L, 352302239L,
				381644459L, 413430507L, 447863922L, 485165195L, 525573181L, 569346631L, 616765842L, 668134460L, 723781420L,
				784063053L, 849365365L, 920106516L, 996739490L, 1079754999L, 1169684627L, 1267104229L, 1372637625L,
				1486960588L, 1610805175L, 1744964415L, 1890297384L, 2047734710L, 2218284530L, 2403038944L, 2603181011L,
				2819992324L, 3054861215L, 3309291648L, 3584912846L
	};

	/**
	 * The end of the available data in {@link #data}.
	 * Calls to {@link #ensureBytes(int)} may set it accordingly.
	 */
	protected int size;
	
	/**
	 * The byte array containing the data in this reader.
	 */
	protected byte[] data;

	/**
	 * The index of the next byte to read.
	 */
	protected int index;
	
	/**
	 * Ensures that at least {@code nrOfBytes} are available from the current position.
	 * If they are not already available, {@link #size} must be set accordingly.
	 * 
	 * @param nrOfBytes The requested number of bytes.
	 * @throws EOFException If the requested number of bytes is not available.
	 */
	protected abstract void ensureBytes(int nrOfBytes) throws java.io.EOFException;
	
	/**
	 * Returns whether further bytes are available.
	 *
	 * @return True if further bytes are available, false otherwise.
	 * @throws EOFException If an error occurs.
	 */
	public boolean hasNext() throws java.io.EOFException {
		// Fast path: when the bytes are already buffered, ensureBytes is not called.
		if(index < size) {
			return true;
		} else {
			return hasNext(1);
		}
	}
	
	/**
	 * Returns whether further bytes are available.
	 *
	 * @return True if {@code nrOfBytes} further bytes are available, false otherwise.
	 * @throws EOFException If an error occurs.
	 */
	public boolean hasNext(final int nrOfBytes) throws java.io.EOFException {
		// Eight bytes is the widest primitive read here (readInt64), so no caller needs more
		// lookahead.
		assert nrOfBytes <= 8;
		if(index + nrOfBytes <= size) {
			return true;
		} else {
			// ensureBytes may move size, so the bound is checked again afterwards.
			ensureBytes(nrOfBytes);
			return index + nrOfBytes <= size;
		}
	}
	
	/* (non-Javadoc)
	 * @see java.io.DataInput#readBoolean()
	 */
	public boolean readBoolean() throws java.io.EOFException { 
		return readInt8() != 0;
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.util.persistence.TypedReader#readBooleanArray()
	 */
	public boolean[] readBooleanArray() throws java.io.EOFException {
		// Bit 0 of the byte becomes element 0; e.g. 0x05 gives true, false, true, then five false.
		int value = readInt8();
		boolean[] result = new boolean[8];
		// copy bits
		for (int i = 0; i < result.length; i++) {
			result[i] = (value & 1) != 0;
			value >>= 1;
		}
		return result;
	}

	
	/* (non-Javadoc)
	 * @see com.sap.jvm.util.persistence.TypedReader#peekInt8()
	 */
	public byte peekInt8() throws java.io.EOFException {
		if(!hasNext()) {
			throw new java.io.EOFException("No further byte is available.");
		} else {
			return data[index];
		}
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.util.persistence.TypedReader#readInt8()
	 */
	public byte readInt8() throws java.io.EOFException {
		byte result = peekInt8();
		index++;
		return result;
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.util.persistence.TypedReader#peekUint8()
	 */
	public short peekUint8() throws java.io.EOFException {
		if(!hasNext()) {
			throw new java.io.EOFException("No further byte is available.");
		} else {
			// Adding 256 and masking maps the signed byte to 0..255, e.g. -1 becomes 255.
			short result = (short)((data[index]+256)&0xFF);
			return result;
		}
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.util.persistence.TypedReader#readUint8()
	 */
	public short readUint8() throws java.io.EOFException {
		short result = peekUint8();
		index++;
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.util.persistence.TypedReader#peekInt16()
	 */
	public short peekInt16() throws java.io.EOFException {
		if(!hasNext(2)) {
			throw new java.io.EOFException("Only " + (data.length - index) + " bytes are available.");
		} else {
			return ByteConverter.readInt16(data, index);
		} 
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.util.persistence.TypedReader#readInt16()
	 */
	public short readInt16() throws java.io.EOFException { 
		short result = peekInt16();
		index += 2;
		return result;
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.util.persistence.TypedReader#peekUint16()
	 */
	public char peekUint16() throws java.io.EOFException {
		if(!hasNext(2)) {
			throw new java.io.EOFException("Only " + (data.length - index) + " bytes are available.");
		} else {
			return ByteConverter.readUint16(data, index);
		} 
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.util.persistence.TypedReader#readUint16()
	 */
	public char readUint16() throws java.io.EOFException {
		char result = peekUint16();
		index += 2;
		return result;
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.util.persistence.TypedReader#peekInt32()
	 */
	public int peekInt32() throws java.io.EOFException {
		if(!hasNext(4)) {
			throw new java.io.EOFException("Only " + (size - index) + " bytes are available.");
		} else {
			return ByteConverter.readInt32(data, index);
		}
	}


	public int readInt32() throws java.io.EOFException {
		int result = peekInt32();
		index += 4;
		return result;
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.util.persistence.TypedReader#readCompressedInt32()
	 */
	public int readCompressedInt32() throws java.io.EOFException  {
		// Counterpart of AbstractTypedWriter.writeCompressedInt32: values 0..32767 take two bytes,
		// anything else follows a 0xFFFF marker as four more bytes.
		int result = readUint16();
		if (result==0xffff) {
			result = readInt32();
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.util.persistence.TypedReader#readScaledInt32(long, boolean)
	 */
	public long readScaledInt32(final long scale, final boolean exact) throws java.io.EOFException {
		// The two modes read different wire layouts, so the flag must match the one the writer
		// used.
		if(exact) {
			return readCompressedInt64();
		} else {
			return readCompressedInt32() * scale;
		}
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.util.persistence.TypedReader#readExpCompressedUint32(boolean)
	 */
	public long readExpCompressedUint32(final boolean exact) throws java.io.EOFException {
		if (exact) {
			return readUint32();
		} else {
			// The index comes from one unsigned byte, so it lies in 0..255.
			int expIndex = readUint8();
			return uint32ExpMapping[expIndex];
		}
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.util.persistence.TypedReader#peekUint32()
	 */
	public long peekUint32() throws java.io.EOFException {
		if(!hasNext(4)) {
			throw new java.io.EOFException("Only " + (size - index) + " bytes are available.");
		} else {
			return ByteConverter.readUint32(data, index);
		}
	}
	/* (non-Javadoc)
	 * @see com.sap.jvm.util.persistence.TypedReader#readUint32()
	 */
	public long readUint32() throws java.io.EOFException {
		long result = peekUint32();
		index += 4;
		return result;
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.util.persistence.TypedReader#peekInt64()
	 */
	public long peekInt64() throws java.io.EOFException {
		if(!hasNext(8)) {
			throw new java.io.EOFException("Only " + (size - index) + " bytes are available.");
		} else {
			return ByteConverter.readInt64(data, index);
		}
	}
	/* (non-Javadoc)
	 * @see com.sap.jvm.util.persistence.TypedReader#readInt64()
	 */
	public long readInt64() throws  java.io.EOFException {
		long result = peekInt64();
		index += 8;
		return result;
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.util.persistence.TypedReader#readCompressedInt64()
	 */
	public long readCompressedInt64() throws java.io.EOFException {
		// A 0xFFFFFFFF marker means the full value follows as eight more bytes.
		long result = readUint32();
		if(result == 0xffffffffL) {
			result = readInt64();
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.util.persistence.TypedReader#readInt64Percentage(long, boolean)
	 */
	public /*matonic@
	 requires maxValue >= 0<*/
	long readInt64Percentage(final long maxValue, final boolean exact) throws java.io.EOFException {
		if(exact) {
			return readInt64();
		} else {
			final long maxUInt16 = 0xFFFFL;
			assert maxValue >= 0;
			// The 16-bit raw value scales linearly onto 0..maxValue, e.g. raw 32768 with maxValue
			// 1000 gives 32768000 / 65535 = 500 after integer division.
			long result = (readUint16()*maxValue/maxUInt16);
			return result;
		}
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.util.persistence.TypedReader#readInt64InvPercentage(long, boolean)
	 */
	public /*matonic@
	 requires maxValue >= 0<*/
	long readInt64InvPercentage(final long maxValue, final boolean exact) throws java.io.EOFException {
		if(exact) {
			return readInt64();
		} else {
			final long maxUInt16 = 0xFFFFL;
			assert maxValue >= 0;
			// Same scaling measured from the top: raw 32768 with maxValue 1000 gives 32767000 /
			// 65535 = 499.
			long result = ((maxUInt16-readUint16())*maxValue/maxUInt16);
			return result;
		}
	}

	public float readFloat() throws java.io.EOFException {
		return Float.intBitsToFloat(readInt32());
	}

	public double readDouble() throws java.io.EOFException {
		return Double.longBitsToDouble(readInt64());
	}

	/**
	 * @see com.sap.jvm.util.persistence.TypedReader#readString()
	 */
	public String readString() throws java.io.EOFException {
		// The length is an unsigned 16-bit prefix, matching writeString's limit of 65535 bytes.
		final int length = readUint16();
		final byte[] utf = new byte[length];
		readBytes(utf);
		return UTF8Util.asString(utf);
	}

	/**
	 * @see com.sap.jvm.util.persistence.TypedReader#readBigString()
	 */
	public String readBigString() throws java.io.EOFException{
		int length = readInt32();
		// A negative length can only come from corrupt input.
		if (length < 0) {
			throw new java.io.EOFException("Illegal string length " + length);
		}
		byte[] utf;
		// The whole string is already buffered, so the exact array can be allocated at once.
		if (length <= size - index) {
			utf = new byte[length];
			readBytes(utf);
		} else {
			// Grow with the data actually read instead of trusting the length up front
			final java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			// E.g. length 20000 is read as 8192, 8192 and 3616 bytes, and a stream that ends early
			// throws before the full length was ever allocated.
			final byte[] chunk = new byte[Math.min(length, 8192)];
			int remaining = length;
			while (remaining > 0) {
				final int n = Math.min(remaining, chunk.length);
				readBytes(chunk, 0, n);
				out.write(chunk, 0, n);
				remaining -= n;
			}
			utf = out.toByteArray();
		}
		return UTF8Util.asString(utf);
	}


	/**
	 * @see com.sap.jvm.util.persistence.TypedReader#readBytes(byte[])
	 */
	public void readBytes(byte[] buffer) throws java.io.EOFException {
		readBytes(buffer, 0, buffer.length);
	}

	/**
	 * @see com.sap.jvm.util.persistence.TypedReader#readBytes(byte[], int, int)
	 */
	public void readBytes(byte[] buffer, int offset, int len) throws java.io.EOFException {
		// Reading zero bytes never touches the source, even at end of data.
		if (len==0) return;
		int left = size-index;
		int toRead = len;
		int curr = offset;
		for (;;) {
			if (left>0) {
				final int toCopy = Math.min(left, toRead);
				System.arraycopy(data, index, buffer, curr, toCopy);
				index += toCopy;
				toRead -= toCopy;
				curr += toCopy;
				if (toRead==0) return;
			}
			// The buffer is drained but bytes are still owed, so a refill is requested; this fails
			// if not even one more byte arrives.
			if (!hasNext(1)) {
				throw new java.io.EOFException("Tried to read "+len+" but only had "+toRead+" left");
			}
			// ensureBytes may have changed size, so the buffered count is taken anew.
			left = size-index;
		}
	}

	/**
	 * @see com.sap.jvm.util.persistence.TypedReader#readRemainingBytes()
	 */
	public byte[] readRemainingBytes() throws java.io.EOFException {
		// Optimize for the case where everything fits within one
		// chunk of bytes
		byte[][] chunks = null;
		int chunkIndex = 0;
		int left = size-index;
		// With nothing left to read this yields an empty array.
		byte[] chunk = new byte[left];
		for (;;) {
			System.arraycopy(data, index, chunk, 0, left);
			index += left;
			// More data arrived after draining, so the current window is kept and a new one is
			// started.
			if (hasNext(1)) {
				if (chunks == null) {
					chunks = new byte[10][];
				}
				// The chunk table doubles when full, e.g. 10, 20, 40 slots.
				if (chunkIndex >= chunks.length) {
					byte[][] newChunks = new byte[chunks.length*2][];
					System.arraycopy(chunks, 0, newChunks, 0, chunks.length);
					chunks = newChunks;
				}
				chunks[chunkIndex] = chunk;
				chunkIndex++;
				left = size-index;
				chunk = new byte[left];
			} else { 
				// Only now write the bytes into the resulting buffer
				if (chunks == null) return chunk;
				int len = chunk.length;
				// Unused slots stay null, so the first null marks the end of the filled part.
				for (int i = 0; i < chunks.length && chunks[i] != null; i++) {
					len += chunks[i].length;
					assert len >= 0;
				}
				byte[] result = new byte[len];
				len = 0;
				for (int i = 0; i < chunks.length && chunks[i] != null; i++) {
					System.arraycopy(chunks[i], 0, result, len, chunks[i].length);
					len += chunks[i].length;
				}
				// The last chunk is not stored in chunks
				System.arraycopy(chunk, 0, result, len, chunk.length);
				return result;
			}
		}
	}

	public int readVersion(final int minVersion, final int maxVersion) throws IOException {
		final int version = readInt32();
		// Both bounds are inclusive.
		if(version < minVersion || version > maxVersion) {
			throw new VersionMismatchException(version, minVersion, maxVersion);
		} else {
			return version;
		}
	}
	
	public int readVersion(int version) throws IOException {
		// Accepts exactly this version and no other.
		return readVersion(version, version);
	}

}
