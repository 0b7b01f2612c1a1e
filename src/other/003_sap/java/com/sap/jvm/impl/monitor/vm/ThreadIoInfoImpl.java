/*
 * Holds per-thread file and network IO counters, read from a DiagBufReader as six longs inside a
 * ThreadIoInfo node. The counters the stream does not carry (other bytes and still-open files and
 * sockets) are reported as -1. The deprecated received and sent getters forward to the read and
 * written getters.
 */
package com.sap.jvm.impl.monitor.vm;

import com.sap.jvm.monitor.vm.ThreadIoInfo;
import com.sap.jvm.util.diag.DiagBufReader;

import java.io.IOException;

public class ThreadIoInfoImpl implements ThreadIoInfo {

    /**
     * Pretty prints all info stored in this class.
     * @return The pretty printed string.
     */
    public String toString() {
        // Lists the six stored counters, one per line; the getters that return -1 do not appear
        // here.
        return
        "Thread IO statistics: \n" +
        "fileBytesRead : " + this.fileBytesRead+"\n" +
        "fileBytesWritten : " + this.fileBytesWritten +"\n" +
        "networkBytesRead : " + this.networkBytesRead+"\n" +
        "networkBytesWritten : " + this.networkBytesWritten+"\n" +
        "numberOfFilesOpened : " + this.numberOfFilesOpened+"\n" +
        "numberOfSocketsOpened : " + this.numberOfSocketsOpened+"\n";
    }

    private final long fileBytesRead;
    
    private final long fileBytesWritten;
    
    private final long networkBytesRead;
    
    private final long networkBytesWritten;
    
    private final long numberOfFilesOpened;
    
    private final long numberOfSocketsOpened;
    
    /**
     * The six longs are read in the order the fields are declared, and the stream must supply them
     * in exactly that order.
     */
    ThreadIoInfoImpl(DiagBufReader reader) throws IOException {
        reader.readNodeStart("ThreadIoInfo");
        this.fileBytesRead = reader.readLong();
        this.fileBytesWritten = reader.readLong();
        this.networkBytesRead = reader.readLong();
        this.networkBytesWritten = reader.readLong();
        this.numberOfFilesOpened = reader.readLong();
        this.numberOfSocketsOpened = reader.readLong();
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
    
    /**
     * Returns -1 because no value for this counter is read from the stream; the other three unread
     * counters below do the same.
     */
    public long getOtherBytesRead() {
        return -1;
    }

    public long getOtherBytesWritten() {
        return -1;
    }
    public long getNumberOfFilesOpened() {
        return this.numberOfFilesOpened;
    }

    public long getNumberOfFilesStillOpen() {
        return -1;
    }

    public long getNumberOfSocketsOpened() {
        return this.numberOfSocketsOpened;
    }

    public long getNumberOfSocketsStillOpen() {
        return -1;
    }

    /**
     * @deprecated use {@link #getNetworkBytesRead()}
     */
    @Override
    @Deprecated
    public long getNetworkBytesReceived() {
        return getNetworkBytesRead();
    }

    /**
     * @deprecated use {@link #getNetworkBytesWritten()}
     */
    @Override
    @Deprecated
    public long getNetworkBytesSent() { 
        return getNetworkBytesWritten();
    }
}
