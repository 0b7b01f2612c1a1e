/*
 * Writes a chunk into the shared pool one ByteBuffer at a time, each allocated by
 * SharedSessionChunkImpl.newChunkBuffer for this session and chunk. When the current buffer fills,
 * the rest of the data goes into a new buffer of at least BUFSIZE bytes. close passes the last
 * buffer to releaseChunkBuffers.
 */
package com.sap.jvm.impl.session;

import com.sap.jvm.session.OutOfSharedMemoryException;
import com.sap.jvm.session.SharedDataAccessException;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Writes the contents of a chunk to the shared pool.
 */
class SharedByteBufferOutputStream extends OutputStream {

    private int sessionHandle;
    private int chunkId;

    // 64K by default, may be overridden by configuration.
    private static final int DEFAULT_BUFSIZE = 64 * 1024;
    /**
     * Read once at class load from the system property com.sap.jvm.session.ChunkBufferSize.
     */
    private static final int BUFSIZE = Configuration.getChunkBufferSize(DEFAULT_BUFSIZE);

    private ByteBuffer curBuf;

    SharedByteBufferOutputStream(int sessionHandle, int chunkId) throws SharedDataAccessException, OutOfSharedMemoryException {
        this.sessionHandle = sessionHandle;
        this.chunkId = chunkId;
        this.curBuf = newBuffer(BUFSIZE);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        int fits = this.curBuf.remaining();
        if (len <= fits) {
            this.curBuf.put(b, off, len);
        } else {
            // A write that does not fit is split: with BUFSIZE 65536 and 536 bytes free, writing
            // 2000 bytes puts 536 here and 1464 into a new 65536-byte buffer. Writing 100000 bytes
            // into a full buffer allocates one 100000-byte buffer.
            this.curBuf.put(b, off, fits);
            int remainder = len - fits;
            newBuffer(remainder).put(b, off + fits, remainder);
        }
    }

    @Override
    public void write(int b) throws IOException {
        if (this.curBuf.remaining() > 0) {
            this.curBuf.put((byte) b);
        } else {
            newBuffer(1).put((byte) b);
        }
    }

    /**
     * Also replaces curBuf, so later writes go to the new buffer. The size is never below BUFSIZE.
     */
    private ByteBuffer newBuffer(int minSize) throws SharedDataAccessException, OutOfSharedMemoryException {
        int size = Math.max(minSize, BUFSIZE);
        this.curBuf = SharedSessionChunkImpl.newChunkBuffer(this.sessionHandle, this.chunkId, size);
        return this.curBuf;
    }

    @Override
    public void close() throws IOException {
        SharedSessionChunkImpl.releaseChunkBuffers(this.sessionHandle, this.chunkId, this.curBuf);
    }
}
