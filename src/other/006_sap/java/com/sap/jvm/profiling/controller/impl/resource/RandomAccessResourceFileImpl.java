/*
 * Implements RandomAccessResourceFile by passing each read, write and positioning call to one
 * RandomAccessFile opened for reading and writing, so booleans, bytes and 32-bit ints use
 * RandomAccessFile's big-endian encoding.
 */
package com.sap.jvm.profiling.controller.impl.resource;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class RandomAccessResourceFileImpl implements RandomAccessResourceFile {
    private RandomAccessFile file;
    
    @SuppressWarnings("resource")
    public RandomAccessResourceFileImpl(final String filename) throws IOException {
        // Mode "rw" creates the file if it is missing and keeps any existing contents; clear
        // empties it.
        file = new RandomAccessFile(filename, "rw");
    }

    @Override
    public long getPointer() {
        try {
            return file.getFilePointer();
        } catch (IOException ex) {
            // A failure to read the position comes back as -1 instead of being thrown.
            return -1;
        }
    }

    // reading
    @Override
    public boolean readBoolean() throws IOException {
        return file.readBoolean();
    }

    @Override
    public byte readByte() throws IOException {
        return file.readByte();
    }

    @Override
    public int readInt32() throws IOException {
        return file.readInt();
    }


    @Override
    public void seek(long pointer) throws IOException {
        file.seek(pointer);
    }

    @Override
    public void skip(int nrOfBytes) throws IOException {
        file.skipBytes(nrOfBytes);
    }

    // writing
    @Override
    public void writeBoolean(boolean value) throws IOException {
        file.writeBoolean(value);
    }

    @Override
    public void writeByte(byte value) throws IOException {
        file.writeByte(value);
    }

    @Override
    public void writeInt32(int value) throws IOException {
        file.writeInt(value);
    }

    public void clear() throws IOException {
        file.setLength(0);
    }
    
    /**
     * Close failures are swallowed, so callers can close without handling IOException.
     */
    public void close() {
        try {
            file.close();
        } catch(IOException ex) {
            // ignore
        }
    }
}
