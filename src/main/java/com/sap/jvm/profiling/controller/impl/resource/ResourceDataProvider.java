/*
 * Reads a byte window of a file read-only, with every position measured from the window start. The
 * code tracks its own position counter, advanced by each read, so it can detect the end of the
 * window without asking the file. An end offset of -1 makes the window run to the end of the file.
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

    public ResourceDataProvider(String filename, long startOffset, long endOffset) throws IOException {
        this.filename = filename;
        this.file = new RandomAccessFile(filename, "r");
        this.startOffset = startOffset;
        // The file length is taken once, at construction; growth after that is not included in the
        // window.
        this.endOffset = (endOffset == -1L) ? this.file.length() : endOffset;
        this.file.seek(startOffset);
        this.currentPointer = startOffset;
    }

    public long getFilePointer() {
        // Converts to a window-relative position. For example, start 100 and absolute position 130
        // give 30.
        return this.currentPointer - this.startOffset;
    }

    /**
     * The position is relative to the window start, so seek(0) returns to startOffset.
     */
    public void seek(long position) throws IOException {
        this.file.seek(position + this.startOffset);
        this.currentPointer = position + this.startOffset;
    }

    public boolean isEof() {
        // True once the tracked position reaches endOffset. A seek past the end also counts as end
        // of window.
        return this.currentPointer >= this.endOffset;
    }

    public boolean readBoolean() throws IOException {
        this.currentPointer += 1L;
        return this.file.readBoolean();
    }

    public byte readByte() throws IOException {
        this.currentPointer += 1L;
        return this.file.readByte();
    }

    /**
     * Only positive results advance the counter; -1 at end of file and 0 leave it unchanged.
     */
    public int read(byte[] b, int off, int len) throws IOException {
        int retValue = this.file.read(b, off, len);
        if (retValue > 0) {
            this.currentPointer += retValue;
        }
        return retValue;
    }

    public int readInt() throws IOException {
        this.currentPointer += 4L;
        return this.file.readInt();
    }

    public long readLong() throws IOException {
        this.currentPointer += 8L;
        return this.file.readLong();
    }

    public short readShort() throws IOException {
        this.currentPointer += 2L;
        return this.file.readShort();
    }

    public void close() {
        try {
            this.file.close();
        } catch (IOException ex) {
            Trace.warn(ex, () -> "Could not close '" + getFilename() + "'");
        }
    }
    
    public String getFilename() {
        return this.filename;
    }
    
    /**
     * Returns the length of the whole file, not of the window, or -1 after logging a warning on
     * failure.
     */
    public long length() {
        try {
            return this.file.length();
        } catch (IOException e) {
            Trace.warn(e, () -> "Could not get length of '" + getFilename() + "'");
            return -1;
        }
    }
}
