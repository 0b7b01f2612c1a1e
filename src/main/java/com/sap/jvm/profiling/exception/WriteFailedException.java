package com.sap.jvm.profiling.exception;

import java.io.IOException;

/**
 * This exception type is thrown when writing data fails.
 */
public class WriteFailedException extends IOException {

    private static final long serialVersionUID = 8228878420904124355L;

    /**
     * Creates a new instance.
     * 
     * @param msg Message text
     * @param reason Reason of writing failure
     */
    public WriteFailedException(String msg, IOException reason) {
        super(msg);
        // initCause keeps the underlying IOException reachable through getCause(). The constructor
        // has not set a cause yet, so this single call succeeds.
        initCause(reason);
    }
}
