/*
 * Reads a list of per-thread snapshots from a DiagBufReader; each snapshot combines a thread id
 * with time, memory, state, application and IO sections. readThreadSnapshots takes the record
 * count from the outer ThreadSnapshots node and builds one snapshot per record. Each snapshot
 * constructor opens its own node and passes the same reader to the section constructors, in a
 * fixed order that must match the stream layout.
 */
package com.sap.jvm.impl.monitor.vm;

import com.sap.jvm.monitor.vm.ThreadAppInfo;
import com.sap.jvm.monitor.vm.ThreadIoInfo;
import com.sap.jvm.monitor.vm.ThreadMemoryInfo;
import com.sap.jvm.monitor.vm.ThreadSnapshot;
import com.sap.jvm.monitor.vm.ThreadStateInfo;
import com.sap.jvm.monitor.vm.ThreadTimeInfo;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

public class ThreadSnapshotImpl implements ThreadSnapshot {

    private final long threadId;

    private final ThreadTimeInfo timeInfo;

    private final ThreadMemoryInfo memoryInfo;

    private final ThreadStateInfo stateInfo;

    private final ThreadAppInfo appInfo;

    private final ThreadIoInfo ioInfo;

    /**
     * Import of threadSnapshots.
     * 
     * @throws IOException
     */
    public static ThreadSnapshotImpl[] readThreadSnapshots(DiagBufReader reader) throws IOException {
        // The count comes from the node start; a count of zero gives an empty array.
        int nrOfThreads = reader.readNodeStart("ThreadSnapshots");
        ThreadSnapshotImpl[] result = new ThreadSnapshotImpl[nrOfThreads];

        for (int i = 0; i < nrOfThreads; i++) {
            result[i] = new ThreadSnapshotImpl(reader);
        }

        reader.readNodeEnd("ThreadSnapshots");

        return result;
    }

    /**
     * The order of the section reads is the stream order. Each section consumes its own nested
     * node, so swapping two of these lines would misread every value after them.
     */
    ThreadSnapshotImpl(DiagBufReader reader) throws IOException {
        reader.readNodeStart("ThreadSnapshot");
        this.threadId = reader.readLong();
        this.timeInfo = new ThreadTimeInfoImpl(reader);
        this.memoryInfo = new ThreadMemoryInfoImpl(reader);
        this.stateInfo = new ThreadStateInfoImpl(reader);
        this.appInfo = new ThreadAppInfoImpl(reader);
        this.ioInfo = new ThreadIoInfoImpl(reader);
        reader.readNodeEnd("ThreadSnapshot");
    }

    public long getThreadId() {
        return this.threadId;
    }

    public ThreadTimeInfo getThreadTimeInfo() {
        return this.timeInfo;
    }

    public ThreadMemoryInfo getThreadMemoryInfo() {
        return this.memoryInfo;
    }

    public ThreadStateInfo getThreadStateInfo() {
        return this.stateInfo;
    }

    public ThreadAppInfo getThreadAppInfo() {
        return this.appInfo;
    }

    public ThreadIoInfo getThreadIoInfo() {
        return this.ioInfo;
    }

}
