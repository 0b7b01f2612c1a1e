/*
 * Reads monitor records from a DiagBufReader stream and exposes them as read-only MonitorInfo
 * values. readMonitorInfos opens an outer MonitorInfo node, whose start returns the record count,
 * and builds one instance per record. Each instance reads its own nested MonitorInfo node in a
 * fixed order: name, address, owner, a counted list of locking thread ids, then a counted list of
 * waiting thread ids. The string getters turn thread ids into names through
 * VmInfo.getThreadStateInfo when they are called, not while reading.
 */
package com.sap.jvm.impl.monitor.vm;

import com.sap.jvm.monitor.vm.MonitorInfo;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

public class MonitorInfoImpl implements MonitorInfo {

    private final String monitorName;

    private final long address;

    private final long owner;

    private final long[] lockingThreads;

    private final long[] waitingThreads;

    public static MonitorInfoImpl[] readMonitorInfos(DiagBufReader reader) throws IOException {
        // The value returned by readNodeStart is used as the number of monitor records, so a count
        // of zero gives an empty array and reads nothing more before the node end.
        int nrOfMonitors = reader.readNodeStart("MonitorInfo");
        MonitorInfoImpl[] result = new MonitorInfoImpl[nrOfMonitors];
        for (int i = 0; i < nrOfMonitors; i++) {
            result[i] = new MonitorInfoImpl(reader);
        }
        reader.readNodeEnd("MonitorInfo");
        return result;
    }

    /**
     * The fields must be read in exactly the stream order, because each read moves the reader
     * forward; swapping two reads would misalign every value after them.
     */
    MonitorInfoImpl(DiagBufReader reader) throws IOException {
        reader.readNodeStart("MonitorInfo");

        this.monitorName = reader.readString();
        this.address = reader.readLong();
        this.owner = reader.readLong();
        int nrOfLockingThreads = reader.readInt();
        this.lockingThreads = new long[nrOfLockingThreads];
        for (int i = 0; i < nrOfLockingThreads; i++) {
            this.lockingThreads[i] = reader.readLong();
        }
        int nrOfWaitingThreads = reader.readInt();
        this.waitingThreads = new long[nrOfWaitingThreads];
        for (int i = 0; i < nrOfWaitingThreads; i++) {
            this.waitingThreads[i] = reader.readLong();
        }
        reader.readNodeEnd("MonitorInfo");
    }

    public String getMonitorName() {
        return this.monitorName;
    }

    public long getAddress() {
        return this.address;
    }

    public long getOwner() {
        return this.owner;
    }

    public String getOwnerAsString() {
        // An owner id of -1 means there is no owner, so null is returned and no thread name is
        // looked up.
        if (this.owner == -1)
            return null;
        else
            return com.sap.jvm.monitor.vm.VmInfo.getThreadStateInfo(this.owner).getThreadName();
    }

    public long[] getWaitingThreads() {
        // The getter returns a clone, so callers cannot change the stored ids.
        return waitingThreads.clone();
    }

    public String[] getWaitingThreadsAsString() {
        return getIdsAsStrings(waitingThreads);
    }

    public long[] getLockingThreads() {
        return lockingThreads.clone();
    }

    public String[] getLockingThreadsAsString() {
        return getIdsAsStrings(lockingThreads);
    }

    private static String[] getIdsAsStrings(long[] ids) {
        String[] result = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            result[i] = com.sap.jvm.monitor.vm.VmInfo.getThreadStateInfo(ids[i]).getThreadName();
        }
        return result;
    }
}
