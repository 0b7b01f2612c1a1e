/*
 * Wraps an existing input and output stream as a SocketAdapter and returns the same stream objects
 * on every call. Closing a stream obtained from it therefore also affects this adapter.
 */
package com.sap.jvm.util.misc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A {@link SocketAdapter} over a given pair of streams, e.g. the ends of two pipes.
 */
public class SimpleSocketAdapter implements SocketAdapter {
    private final InputStream in;
    private final OutputStream out;

    public SimpleSocketAdapter(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
    }

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    /**
     * Closes both streams; the output stream is closed even if closing the input fails.
     */
    public void close() throws IOException {
        // If both closes throw, the exception from out.close is the one that propagates, and the
        // exception from in.close is lost.
        try {
            in.close();
        } finally {
            out.close();
        }
    }
}
