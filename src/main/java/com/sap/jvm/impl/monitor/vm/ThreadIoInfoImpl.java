/*
 * Takes its ten counters from one diagnostic-buffer node in a fixed read order and only hands them
 * back out: each getter returns one stored value, and the two deprecated aliases forward to the
 * network getters. The constructor is package-private, so only code in this package can build one
 * from a reader. toString prints the same ten values, one per line.
 */
package com.sap.jvm.impl.monitor.vm;

import com.sap.jvm.monitor.vm.ThreadIoInfo;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

/**
 * Immutable snapshot of per-thread I/O counters, read once from a diagnostic buffer.
 */
public class ThreadIoInfoImpl implements ThreadIoInfo {

    /**
     * The six byte counters are the first six reads in the constructor, and each is stored exactly
     * as the reader returned it.
     */
    private final long fileBytesRead;
    private final long fileBytesWritten;
    private final long networkBytesRead;
    private final long networkBytesWritten;
    private final long otherBytesRead;
    private final long otherBytesWritten;
    /**
     * These four counts are the last four reads, in the order files opened, files still open,
     * sockets opened, sockets still open.
     */
    private final long numberOfFilesOpened;
    private final long numberOfFilesStillOpen;
    private final long numberOfSocketsOpened;
    private final long numberOfSocketsStillOpen;

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        // Each counter becomes one "name : value" line ending in a newline, so a file read count
        // of 42 prints as "fileBytesRead : 42" followed by a line break.
        b.append("Thread IO statistics: \n");
        b.append("fileBytesRead : ").append(fileBytesRead).append("\n");
        b.append("fileBytesWritten : ").append(fileBytesWritten).append("\n");
        b.append("networkBytesRead : ").append(networkBytesRead).append("\n");
        b.append("networkBytesWritten : ").append(networkBytesWritten).append("\n");
        b.append("otherBytesRead : ").append(otherBytesRead).append("\n");
        b.append("otherBytesWritten : ").append(otherBytesWritten).append("\n");
        b.append("numberOfFilesOpened : ").append(numberOfFilesOpened).append("\n");
        b.append("numberOfFilesStillOpen : ").append(numberOfFilesStillOpen).append("\n");
        b.append("numberOfSocketsOpened : ").append(numberOfSocketsOpened).append("\n");
        b.append("numberOfSocketsStillOpen : ").append(numberOfSocketsStillOpen).append("\n");
        b.append("");
        return b.toString();
    }

    /**
     * Reads exactly ten longs between the "ThreadIoInfo" node markers. The order must match the
     * writer field for field. Inserting or reordering a read shifts every later counter.
     */
    ThreadIoInfoImpl(DiagBufReader reader) throws IOException {
        // The node markers bracket the ten reads. If any read throws IOException, the constructor
        // exits and the caller never gets a partly filled object.
        reader.readNodeStart("ThreadIoInfo");
        this.fileBytesRead = reader.readLong();
        this.fileBytesWritten = reader.readLong();
        this.networkBytesRead = reader.readLong();
        this.networkBytesWritten = reader.readLong();
        this.otherBytesRead = reader.readLong();
        this.otherBytesWritten = reader.readLong();
        this.numberOfFilesOpened = reader.readLong();
        this.numberOfFilesStillOpen = reader.readLong();
        this.numberOfSocketsOpened = reader.readLong();
        this.numberOfSocketsStillOpen = reader.readLong();
        reader.readNodeEnd("ThreadIoInfo");
    }

    public long getFileBytesRead() {
        return this.fileBytesRead;
    }

    public long getFileBytesWritten() {
        return this.fileBytesWritten;
    }

    public long getNetworkBytesRead() {
        return this.networkBytesRead;
    }

    public long getNetworkBytesWritten() {
        return this.networkBytesWritten;
    }

    public long getOtherBytesRead() {
        return this.otherBytesRead;
    }

    public long getOtherBytesWritten() {
        return this.otherBytesWritten;
    }

    public long getNumberOfFilesOpened() {
        return this.numberOfFilesOpened;
    }

    public long getNumberOfFilesStillOpen() {
        return this.numberOfFilesStillOpen;
    }

    public long getNumberOfSocketsOpened() {
        return this.numberOfSocketsOpened;
    }

    public long getNumberOfSocketsStillOpen() {
        return this.numberOfSocketsStillOpen;
    }

    /**
     * Deprecated alias that returns the same value as getNetworkBytesRead().
     */
    @Deprecated
    public long getNetworkBytesReceived() {
        // Forwards to the current getter, so the alias always returns the same value as
        // getNetworkBytesRead().
        return this.getNetworkBytesRead();
    }

    /**
     * Deprecated alias that returns the same value as getNetworkBytesWritten().
     */
    @Deprecated
    public long getNetworkBytesSent() {
        return this.getNetworkBytesWritten();
    }
}
