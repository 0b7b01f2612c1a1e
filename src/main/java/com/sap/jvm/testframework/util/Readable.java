package com.sap.jvm.testframework.util;

import java.io.IOException;
import java.io.Reader;

/**
 * 
 * Restorage interface
 * 
 *
 */
public interface Readable {
    /**
     * This method has to implement the reading from a serialized file and restore the state of the object
     * 
     * @param reader read data from this reader
     * @throws IOException thrown by the reader methods
     */
    public void read(Reader reader) throws IOException;
}
