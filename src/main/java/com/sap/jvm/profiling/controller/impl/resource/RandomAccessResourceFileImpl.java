/*
 * Implements RandomAccessResourceFile by forwarding each call to a read-write RandomAccessFile
 * opened in the constructor, which creates the file if it is absent.
 */
package com.sap.jvm.profiling.controller.impl.resource;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class RandomAccessResourceFileImpl implements RandomAccessResourceFile {

    private RandomAccessFile file;

    public RandomAccessResourceFileImpl(String filename) throws IOException {
        this.file = new RandomAccessFile(filename, "rw");
    }

    /**
     * Reports -1 instead of throwing when the position cannot be read, so callers must treat
     * negative values as failure.
     */
    @Override
    public long getPointer() {
        try {
            return this.file.getFilePointer();
        } catch (IOException ex) {
            return -1L;
        }
    }

    @Override
    public boolean readBoolean() throws IOException {
        return this.file.readBoolean();
    }

    @Override
    public byte readByte() throws IOException {
        return this.file.readByte();
    }

    @Override
    public int readInt32() throws IOException {
        // Reads 4 bytes big-endian, as RandomAccessFile.readInt does; writeInt32 writes the same
        // layout.
        return this.file.readInt();
    }

    @Override
    public void seek(long pointer) throws IOException {
        this.file.seek(pointer);
    }
    
    @Override
    public void skip(int nrOfBytes) throws IOException {
        this.file.skipBytes(nrOfBytes);
    }

    @Override
    public void writeBoolean(boolean value) throws IOException {
        this.file.writeBoolean(value);
    }

    @Override
    public void writeByte(byte value) throws IOException {
        this.file.writeByte(value);
    }

    @Override
    public void writeInt32(int value) throws IOException {
        this.file.writeInt(value);
    }
    
    /**
     * Truncates the file to zero bytes; RandomAccessFile moves a pointer that lies beyond the new
     * length back to that length, here 0.
     */
    @Override
    public void clear() throws IOException {
        this.file.setLength(0);
    }

    /**
     * Any IOException on close is swallowed, so callers get no signal that closing failed.
     */
    @Override
    public void close() {
        try {
            this.file.close();
        } catch (IOException e) {
            // ignored
        }
    }
}
