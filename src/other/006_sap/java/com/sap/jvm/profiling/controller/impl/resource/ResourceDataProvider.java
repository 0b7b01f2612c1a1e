/*
 * Reads primitive values from a window of a file between startOffset and endOffset and gives
 * positions relative to the window start. The current position is kept in a field that each read
 * advances by the size it reads (1, 2, 4 or 8 bytes, or the count returned by read). That lets
 * isEof and getFilePointer work without asking the file, as long as seek and reads keep the field
 * and the file pointer in step.
 */
package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class ResourceDataProvider {
    private RandomAccessFile file;
    private final long startOffset;
    private final long endOffset;
    private long currentPointer;
    private final String filename;

    public ResourceDataProvider(final String filename, long startOffset, long endOffset) throws IOException {
        this.filename = filename;
        file = new RandomAccessFile(filename, "r"); //NOI18N
        this.startOffset = startOffset;
        // An end offset of -1 means the file's length at construction time, so bytes appended
        // later lie outside the window.
        this.endOffset = endOffset == -1 ? file.length() : endOffset;
        file.seek(startOffset);
        currentPointer = startOffset;
    }

    /**
     * This is the same as:
     * {@link RandomAccessFile#getFilePointer() }
     * except that we return the offset to the start of our file
     */
    public long getFilePointer() {
        // With startOffset 100, one readInt moves the field to 104 and this returns 4.
        return currentPointer - startOffset;
    }
    
    /**
    * This is the same as:
    * {@link RandomAccessFile#seek(long) }
    * except that our file starts at an offset 
    */
    public void seek(long position) throws IOException {
        file.seek(position + startOffset);
        currentPointer = position + startOffset;
    }

    public boolean isEof() {
        // The end is exclusive: with endOffset 200, position 200 already counts as the end.
        return currentPointer >= endOffset;
    }

    /**
     * {@link DataInput#readBoolean()}
     */
    public boolean readBoolean() throws IOException {
        ++currentPointer;
        return file.readBoolean();
    }
    
    /**
     * {@link DataInput#readByte()}
     */
    public byte readByte() throws IOException {
        ++currentPointer;
        return file.readByte();
    }
    
    /**
     * {@link RandomAccessFile#read(byte[], int, int)}
     */
    public int read(byte[] b, int off, int len) throws IOException {
        int retValue = file.read(b, off, len);
        // read returns -1 at end of file, and only positive counts move the position.
        if (retValue > 0) {
            currentPointer += retValue;
        }
        return retValue;
    }
    
    /**
     * {@link DataInput#readInt()}
     */
    public int readInt() throws IOException {
        currentPointer += 4;
        return file.readInt();
    }

    /**
     * {@link DataInput#readLong()}
     */
    public long readLong() throws IOException {
        currentPointer += 8;
        return file.readLong();
    }
    
    /**
     * {@link DataInput#readShort()}
     */
    public short readShort() throws IOException {
        currentPointer += 2;
        return file.readShort();
    }
    
    /**
     * calls {@link RandomAccessFile#close()}
     */
    public void close() {
        try {
            file.close();
        } catch(IOException ex) {
            Trace.warn("Could not close '" + getFilename() + "'", ex);
        }
    }

    public String getFilename() {
        return filename;
    }

    /**
     * Length of the whole underlying file, not of the window; returns -1 after logging a failure.
     */
    public long length() {
        try {
            return file.length();
        } catch (IOException e) {
            Trace.warn("Could not get length of '" + getFilename() + "'", e);
        }
        return -1;
    }
}
