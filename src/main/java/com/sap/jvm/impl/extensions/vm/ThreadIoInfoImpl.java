/*
 * Decodes six per-thread I/O counters from a binary stream and exposes them through ThreadIoInfo.
 * The counters are read as big-endian longs in the fixed order of the fields. Getters the stream
 * does not feed return -1, and the received/sent getters forward to the read/written ones.
 */
package com.sap.jvm.impl.extensions.vm;

import com.sap.jvm.monitor.vm.ThreadIoInfo;

import java.io.DataInputStream;
import java.io.IOException;

public class ThreadIoInfoImpl implements ThreadIoInfo {
    private final long fileBytesRead;
    private final long fileBytesWritten;
    private final long networkBytesRead;
    private final long networkBytesWritten;
    private final long numberOfFilesOpened;
    private final long numberOfSocketsOpened;
    
    @Override
    public String toString() {
        return "Thread IO statistics: " + 
        		"\nfileBytesRead : " + fileBytesRead +
        		"\nfileBytesWritten : " + fileBytesWritten +
        		"\nnetworkBytesRead : " + networkBytesRead +
        		"\nnetworkBytesWritten : " + networkBytesWritten +
        		"\nnumberOfFilesOpened : " + numberOfFilesOpened +
        		"\nnumberOfSocketsOpened : " + numberOfSocketsOpened +
        		"\n";
    }
    
    /**
     * The stream carries no labels, so the read order must match the writer's field order exactly;
     * swapping two lines silently swaps the values.
     */
    public ThreadIoInfoImpl(DataInputStream stream) throws IOException {
        this.fileBytesRead = stream.readLong();
        this.fileBytesWritten = stream.readLong();
        this.networkBytesRead = stream.readLong();
        this.networkBytesWritten = stream.readLong();
        this.numberOfFilesOpened = stream.readLong();
        this.numberOfSocketsOpened = stream.readLong();
    }

    @Override
    public long getFileBytesRead() {
        return this.fileBytesRead;
    }

    @Override
    public long getFileBytesWritten() {
        return this.fileBytesWritten;
    }

    @Override
    public long getNetworkBytesRead() {
        return this.networkBytesRead;
    }

    @Override
    public long getNetworkBytesWritten() {
        return this.networkBytesWritten;
    }

    @Override
    @Deprecated
    public long getOtherBytesRead() {
        // -1 marks a value this class never reads from the stream; the other deprecated counters
        // below return it for the same reason.
        return -1;
    }

    @Override
    @Deprecated
    public long getOtherBytesWritten() {
        return -1;
    }

    @Override
    public long getNumberOfFilesOpened() {
        return this.numberOfFilesOpened;
    }

    @Override
    @Deprecated
    public long getNumberOfFilesStillOpen() {
        return -1;
    }

    @Override
    public long getNumberOfSocketsOpened() {
        return this.numberOfSocketsOpened;
    }

    @Override
    @Deprecated
    public long getNumberOfSocketsStillOpen() {
        return -1;
    }

    @Override
    @Deprecated
    public long getNetworkBytesReceived() {
      // Alias of getNetworkBytesRead, kept in step by delegating rather than by storing a separate
      // field.
      return getNetworkBytesRead();
    }

    @Override
    @Deprecated
    public long getNetworkBytesSent() {
      return getNetworkBytesWritten();
    }
    
}
