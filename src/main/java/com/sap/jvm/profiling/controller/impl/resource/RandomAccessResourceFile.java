/*
 * Declares a minimal random-access file contract: reading and writing booleans, bytes and 32-bit
 * ints, plus pointer moves, clearing and closing.
 */
package com.sap.jvm.profiling.controller.impl.resource;

import java.io.IOException;

public interface RandomAccessResourceFile {

    boolean readBoolean() throws IOException;

    byte readByte() throws IOException;

    int readInt32() throws IOException;

    void writeBoolean(boolean value) throws IOException;

    void writeByte(byte value) throws IOException;

    void writeInt32(int value) throws IOException;
    
    /**
     * Returns the current byte offset in the file.
     */
    long getPointer();
    
    void seek(long pointer) throws IOException;
    
    void skip(int nrOfBytes) throws IOException;
    
    void clear() throws IOException;
    
    void close();
}
