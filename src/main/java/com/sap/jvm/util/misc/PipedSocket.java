/*
 * Connects two SocketAdapter ends inside one process by crossing two pipes: the left side's output
 * feeds the right side's input, and the other way round. Piped streams block when their buffer is
 * empty or full, so reading and writing the two sides from a single thread can stall.
 */
package com.sap.jvm.util.misc;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * An in-process connection made of two crossed pipes: what one side writes, the other side reads.
 * Each side is used by its own thread.
 */
public class PipedSocket {
    private final SocketAdapter left;
    private final SocketAdapter right;

    public PipedSocket() throws IOException {
        PipedInputStream leftIn = new PipedInputStream();
        PipedInputStream rightIn = new PipedInputStream();
        // Each output pipe is connected to the other side's input here, at construction, which is
        // where the IOException of the constructor can arise.
        left = new SimpleSocketAdapter(leftIn, new PipedOutputStream(rightIn));
        right = new SimpleSocketAdapter(rightIn, new PipedOutputStream(leftIn));
    }

    public SocketAdapter leftSide() {
        return left;
    }

    public SocketAdapter rightSide() {
        return right;
    }
}
