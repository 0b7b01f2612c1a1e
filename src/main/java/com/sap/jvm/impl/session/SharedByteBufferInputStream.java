/*
 * Streams a chunk's bytes out of the shared pool as a series of ByteBuffers fetched once at
 * construction from SharedSessionChunkImpl.getChunkBuffers. Each read, skip or available call
 * works on the buffer at bufIdx. When that buffer has no bytes left, the call steps to the next
 * buffer, rewinds it and serves from it, so the buffers are read in array order. Closing hands the
 * chunk back through SharedSessionChunkImpl.releaseChunkBuffers.
 */
package com.sap.jvm.impl.session;

import com.sap.jvm.session.SharedDataAccessException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Reads the contents of a chunk from the shared pool.
 */
class SharedByteBufferInputStream extends InputStream {

    /**
     * Session handle and chunk id are kept only so that close can release the chunk's buffers.
     */
    private int sessionHandle;
    private int chunkId;
    /**
     * Index of the buffer being read; it starts at 0, only grows, and moves at most one step per
     * call.
     */
    private int bufIdx;
    private ByteBuffer[] buffers;

    SharedByteBufferInputStream(int sessionHandle, int chunkId) throws SharedDataAccessException {
        this.sessionHandle = sessionHandle;
        this.chunkId = chunkId;
        this.buffers = SharedSessionChunkImpl.getChunkBuffers(sessionHandle, chunkId);
    }

    @Override
    public int available() throws IOException {
        if (this.buffers.length == 0) {
            return 0;
        }
        ByteBuffer curBuf = this.buffers[this.bufIdx];
        int avail = curBuf.remaining();
        if (avail <= 0) {
            if (this.bufIdx + 1 >= this.buffers.length) {
                return 0;
            }
            // Stepping ahead here lets a caller that polls available() at a buffer boundary see
            // the next buffer's byte count rather than 0.
            curBuf = this.buffers[++this.bufIdx];
            curBuf.rewind();
            avail = curBuf.remaining();
        }
        return avail;
    }

    @Override
    public int read() throws IOException {
        if (this.buffers.length == 0) {
            return -1;
        }
        ByteBuffer curBuf = this.buffers[this.bufIdx];
        if (curBuf.remaining() <= 0) {
            if (this.bufIdx + 1 >= this.buffers.length) {
                return -1;
            }
            curBuf = this.buffers[++this.bufIdx];
            curBuf.rewind();
        }
        // The mask maps the signed byte to 0..255, so a 0xFF data byte is never confused with the
        // end-of-stream value -1.
        return curBuf.get() & 0xFF;
    }
    
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (this.buffers.length == 0) {
            return -1;
        }
        ByteBuffer curBuf = this.buffers[this.bufIdx];
        // Each call copies from one buffer only, so it may return fewer than len bytes: with
        // buffers of 10 and 5 bytes, read(b, 0, 16) returns 10, the next call returns 5, then -1.
        int avail = Math.min(len, curBuf.remaining());
        if (avail <= 0) {
            if (this.bufIdx + 1 >= this.buffers.length) {
                return -1;
            }
            curBuf = this.buffers[++this.bufIdx];
            curBuf.rewind();
            avail = Math.min(len, curBuf.remaining());
        }
        curBuf.get(b, off, avail);
        return avail;
    }

    @Override
    public long skip(long n) throws IOException {
        if (this.buffers.length == 0) {
            return 0;
        }
        ByteBuffer curBuf = this.buffers[this.bufIdx];
        // The cast cannot overflow, because the value is already bounded by remaining(), which is
        // an int.
        int avail = (int)Math.min(n, curBuf.remaining());
        if (avail <= 0) {
            if (this.bufIdx + 1 >= this.buffers.length) {
                return 0;
            }
            curBuf = this.buffers[++this.bufIdx];
            curBuf.rewind();
            avail = (int)Math.min(n, curBuf.remaining());
        }
        curBuf.position(curBuf.position() + avail);
        return avail;
    }

    @Override
    public void close() throws IOException {
        // Passes null where the output stream passes its last buffer.
        SharedSessionChunkImpl.releaseChunkBuffers(this.sessionHandle, this.chunkId, null);
    }
}
