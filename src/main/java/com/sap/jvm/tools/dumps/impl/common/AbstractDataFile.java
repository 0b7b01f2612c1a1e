package com.sap.jvm.tools.dumps.impl.common;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

/**
 * A general class to read data from a dump file.
 * Obtaining such data item by item, this class implements
 * a simple read caching algorithm using a single fixed-size buffer.
 */
public abstract class AbstractDataFile {
    private static final int BUFFER_SIZE = 256;

    private final RandomAccessFile file;
    private final byte[] buffer;

    private long bufferOffset;
    private long bufferSize;  // defined as long for easy file API usage, but never exceeds BUFFER_SIZE

    public AbstractDataFile(String fileName) throws IOException {
        file = new RandomAccessFile(fileName, "r");
        buffer = new byte[BUFFER_SIZE];
        // Never reached in practice because BUFFER_SIZE is fixed; kept for clarity.
        bufferOffset = -BUFFER_SIZE;  // ensure no offset is considered buffered before the first read
    }

    /**
     * Close file associated with this data file.
     */
    public final void close() {
        try {
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Read a 8-bit unsigned integer (the next byte).
     * @param offset the offset in the underlying file
     */
    public final short readUint8(long offset) {
        // The mask turns the sign-extended byte into 0..255, e.g. -1 becomes 255.
        return (short) (readInt8(offset) & 0xFF);
    }

    /**
     * Read a 8-bit signed integer (the next byte).
     * @param offset the offset in the underlying file
     */
    public final byte readInt8(long offset) {
        // A hit requires bufferOffset <= offset < bufferOffset + bufferSize.
        if ((offset >= bufferOffset) && (offset - bufferOffset < bufferSize)) { // usual case
            return buffer [(int) (offset - bufferOffset)];
        } else {
            // After a miss the buffer is refilled starting exactly at offset, so the byte is at
            // index 0.
            fillBuffer(offset);
            return buffer[0];
        }
    }

    /**
     * Guarantees that nrOfBytes starting at offset are all in buffer, so callers may index
     * buffer[offset - bufferOffset + k]. A refill that yields fewer bytes throws, e.g. near the
     * end of the file.
     */
    private void ensureBytes(long offset, int nrOfBytes){
    	if ((offset < bufferOffset) || (offset - bufferOffset + nrOfBytes > bufferSize)) { // unusual case
            fillBuffer(offset);
            if (bufferSize < nrOfBytes) {
                throw new RuntimeException("Could not read " + nrOfBytes + " at offset " + offset);
            }
        }
    }

    /** Fill entire read buffer. */    
    private final void fillBuffer(long offset) {
        try {
            file.seek(offset);
            // RandomAccessFile.read may return fewer bytes than the buffer holds, and returns -1
            // at end of file. In the -1 case bufferSize stays -1, so no offset counts as buffered
            // afterwards.
            bufferSize = file.read(buffer);
            if (bufferSize == -1) {
                throw new RuntimeException("Invalid file offset " + offset);
            } else {
                bufferOffset = offset;                
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Read little-endian 16-bit signed short integer (2 subsequent bytes).
     * @param offset the offset in the underlying file
     */
    protected final short readInt16LE(long offset) {
        ensureBytes(offset, 2);
        int off = (int) (offset - bufferOffset);
        return (short) ((buffer[off] & 0xFF) | ((buffer[off + 1] & 0xFF) << 8));
    }

    /**
     * Read big-endian 16-bit signed short integer (2 subsequent bytes).
     * @param offset the offset in the underlying file
     */
    protected final short readInt16BE(long offset) {
        ensureBytes(offset, 2);
        int off = (int) (offset - bufferOffset);
        return (short) ((buffer[off + 1] & 0xFF) | ((buffer[off] & 0xFF) << 8));
    }

    /**
     * Read a 16-bit signed short integer (2 subsequent bytes) with proper endianness.
     * @param offset the offset in the underlying file
     */
    public abstract short readInt16(long offset);
    
    /**
     * Read little-endian unsigned 16-bit integer (2 subsequent bytes).
     * @param offset the offset in the underlying file
     */
    protected final char readUint16LE(long offset) {
        // The char cast reinterprets the 16 bits as unsigned, e.g. -1 becomes 0xFFFF (65535).
        return (char) readInt16LE(offset);
    }

    /**
     * Read big-endian unsigned 16-bit integer (2 subsequent bytes).
     * @param offset the offset in the underlying file
     */
    protected final char readUint16BE(long offset) {
        return (char) readInt16BE(offset);
    }
    
    /**
     * Read a unsigned 16-bit integer (2 subsequent bytes) with proper endianness.
     * @param offset the offset in the underlying file
     */
    public abstract char readUint16(long offset);

    /**
     * Read little-endian 32-bit signed integer (4 subsequent bytes).
     * @param offset the offset in the underlying file
     */
    protected final int readInt32LE(long offset){
    	ensureBytes(offset, 4);
    	int off = (int)(offset - bufferOffset);
        // Each byte is masked to stop sign extension. Bytes 01 02 03 04 give 0x04030201.
        return ((buffer[off    ] & 0xFF))
                | ((buffer[off + 1] & 0xFF) << 8)
                | ((buffer[off + 2] & 0xFF) << 16)
                | ((buffer[off + 3] & 0xFF) << 24);
    }

    /**
     * Read big-endian 32-bit signed integer (4 subsequent bytes).
     * @param offset the offset in the underlying file
     */
    protected final int readInt32BE(long offset){
    	ensureBytes(offset, 4);
    	int off = (int)(offset - bufferOffset);
        // Bytes 01 02 03 04 give 0x01020304.
        return ((buffer[off + 3] & 0xFF))
                | ((buffer[off + 2] & 0xFF) << 8)
                | ((buffer[off + 1] & 0xFF) << 16)
                | ((buffer[off    ] & 0xFF) << 24);
    }

    /**
     * Read a 32-bit signed integer (4 subsequent bytes) with proper endianness.
     * @param offset the offset in the underlying file
     */
    public abstract int readInt32(long offset);
    
    /**
     * Read a little-endian unsigned 32-bit integer (4 subsequent bytes).
     * @param offset the offset in the underlying file    
     */
    protected final long readUint32LE(long offset){
    	// The mask gives 0..2^32-1, e.g. -1 becomes 4294967295.
    	return readInt32LE(offset) & 0x00000000FFFFFFFFL;
    }

    /**
     * Read a big-endian unsigned 32-bit integer (4 subsequent bytes).
     * @param offset the offset in the underlying file    
     */
    protected final long readUint32BE(long offset){
    	return readInt32BE(offset) & 0x00000000FFFFFFFFL;   
    }
    
    /**
     * Read a unsigned 32-bit integer (4 subsequent bytes) with proper endianness.
     * @param offset the offset in the underlying file
     */
    public abstract long readUint32(long offset);

    /**
     * Read little-endian 64-bit signed integer (8 subsequent bytes).
     * @param offset the offset in the underlying file
     */
    protected final long readInt64LE(long offset) {
    	ensureBytes(offset, 8);
    	int off = (int)(offset - bufferOffset);
        // 0xFFL makes the shifts of 32 and more happen in long arithmetic; with int they would
        // wrap.
        return ((buffer[off    ] & 0xFFL))
                | ((buffer[off + 1] & 0xFFL) << 8)
                | ((buffer[off + 2] & 0xFFL) << 16)
                | ((buffer[off + 3] & 0xFFL) << 24)
                | ((buffer[off + 4] & 0xFFL) << 32)
                | ((buffer[off + 5] & 0xFFL) << 40)
                | ((buffer[off + 6] & 0xFFL) << 48)
                | ((buffer[off + 7] & 0xFFL) << 56);
    }

    /**
     * Read big-endian 64-bit signed integer (8 subsequent bytes).
     * @param offset the offset in the underlying file
     */
    protected final long readInt64BE(long offset) {
    	ensureBytes(offset, 8);
        int off = (int)(offset - bufferOffset);
        return ((buffer[off + 7] & 0xFFL))
                | ((buffer[off + 6] & 0xFFL) << 8)
                | ((buffer[off + 5] & 0xFFL) << 16)
                | ((buffer[off + 4] & 0xFFL) << 24)
                | ((buffer[off + 3] & 0xFFL) << 32)
                | ((buffer[off + 2] & 0xFFL) << 40)
                | ((buffer[off + 1] & 0xFFL) << 48)
                | ((buffer[off    ] & 0xFFL) << 56);
    }

    /**
     * Read a 64-bit signed integer (8 subsequent bytes) with proper endianness.
     * @param offset the offset in the underlying file
     */
    public abstract long readInt64(long offset);

    /**
     * Read size bytes beginning from specified offset.
     * @param offset the offset in the underlying file
     * @param size the number of bytes to read
     * @return Byte array containing those bytes.
     */    
    public final byte[] read(long offset, int size) {
        byte[] result = new byte[size];
        // This bypasses the read buffer and reads straight from the file.
        readBytes(result, 0, offset, size);
        return result;
    }

    /**
     * Read a NULL terminated UTF-8 string.
     * @param offset the offset in the underlying file
     */
    public final String readUTF8String(long offset) {
        return readUTF8String(offset, getLengthOfString(offset));
    }

    /**
     * Read a UTF-8 string with specified number of bytes.
     * @param offset the offset in the underlying file
     * @param length the length of the string in bytes
     */
    public final String readUTF8String(long offset, int length) {
        // Reads byte by byte through the buffer; length 0 yields an empty string.
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = readInt8(offset + i);
        }
        try {
            // Every Java platform supports UTF-8, so the catch branch is not expected to run.
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "<failed to convert UTF-8 String>";
        }
    }

    /**
     * Get NULL terminated UTF-8 string length.
     * @param offset the offset in the underlying file
     */
    public final int getLengthOfString(long offset) {
        // Counts bytes up to the first 0, which is not counted. For each 256-byte refill it
        // recurses once more. With no terminator before end of file, fillBuffer throws.
        int length = 0;
        long newOffset = offset; 
        if ((offset >= bufferOffset) && (offset - bufferOffset < bufferSize)) {
            int off = (int) (offset - bufferOffset); 
            for (int i = off; i < bufferSize; i++) {
                if (buffer[i] == 0) {
                    return length;
                }
                length++;
            }
            newOffset = bufferOffset + bufferSize;
        }
        fillBuffer(newOffset);
        return length + getLengthOfString(newOffset);
    }
    
    /**
     * Read bytes in a loop.
     */
    public final void readBytes(byte[] result, int offset, long fileOffset, int size){
    	// Seeks independently of the read buffer, which stays valid because fillBuffer always
    	// seeks itself. The loop handles short reads, and a read of 0 or -1 is reported as
    	// EOFException.
    	try {
			file.seek(fileOffset);
			int toRead = size;
			int off = offset;
			while(toRead > 0){
				int read = file.read(result, off, toRead);
				if(read <= 0){
					throw new RuntimeException(new EOFException());
				}
				toRead -= read;
				off += read;
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
    }
}
