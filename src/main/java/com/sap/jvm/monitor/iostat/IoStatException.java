/*
 * Checked exception for I/O statistics probes, built from either a cause or a message.
 */
package com.sap.jvm.monitor.iostat;

@Deprecated
public class IoStatException extends Exception {

    private static final long serialVersionUID = 1841795054578732948L;

    public IoStatException(final Throwable cause) {
        // Reuses the cause's message; a null cause throws NullPointerException here.
        super(cause.getMessage(), cause);
    }

    public IoStatException(final String message) {
        super(message);
    }
}
