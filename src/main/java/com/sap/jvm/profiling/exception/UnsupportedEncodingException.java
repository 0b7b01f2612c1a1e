package com.sap.jvm.profiling.exception;

import java.io.IOException;

/**
 * This exception is thrown when the data is tagged with an unsupported encoding.
 */
public class UnsupportedEncodingException extends IOException {
    private static final long serialVersionUID = 2615541094054341113L;
    /**
     * The rejected encoding tag is kept here only; no message goes to the superclass, so
     * getMessage() returns null. The simple name also matches
     * java.io.UnsupportedEncodingException, so check imports.
     */
    private int encoding;

    /**
     * Creates a new instance.
     * 
     * @param encoding The encoding.
     */
    public UnsupportedEncodingException(int encoding) {
        this.encoding = encoding;
    }

    /**
     * 
     * @return Returns the encoding.
     */
    public int getEncoding() {
        return encoding;
    }
}
