/*
 * Decodes monitor descriptions from a binary stream and answers questions about each monitor's
 * owner and the threads blocked on it. readMonitorInfos reads an int count and builds that many
 * instances. Each instance reads its name, address, owner ID and two counted lists of thread IDs.
 * The *AsString methods turn thread IDs into names by asking VmInfo at call time.
 */
package com.sap.jvm.impl.extensions.vm;

import com.sap.jvm.monitor.vm.MonitorInfo;
import com.sap.jvm.monitor.vm.VmInfo;

import java.io.DataInputStream;
import java.io.IOException;

public class MonitorInfoImpl implements MonitorInfo {

    private final String monitorName;
    private final long address;
    private final long owner;
    
    private final long[] lockingThreads;
    private final long[] waitingThreads;

    /**
     * Reads array of monitor infos from the given stream.
     * 
     * @param stream      The stream to read from.
     * @return            Read and decoded monitor infos.
     * @throws IOException A problem occurred during reading or decoding from the stream.
     */
    public static MonitorInfoImpl[] readMonitorInfos(DataInputStream stream) throws IOException {
        int nrOfMonitors = stream.readInt();
        MonitorInfoImpl[] result = new MonitorInfoImpl[nrOfMonitors];
        for (int i = 0; i < nrOfMonitors; ++i)
            result[i] = new MonitorInfoImpl(stream);
        return result;
    }
    
    /**
     * Field order is fixed: UTF name, address, owner, then locking count with its IDs, then
     * waiting count with its IDs. A negative count makes the array allocation throw
     * NegativeArraySizeException.
     */
    MonitorInfoImpl(DataInputStream stream) throws IOException {
        this.monitorName = stream.readUTF();
        this.address = stream.readLong();
        this.owner = stream.readLong();
        int nrOfLockingThreads = stream.readInt();
        this.lockingThreads = new long[nrOfLockingThreads];
        for (int i = 0; i < nrOfLockingThreads; ++i)
            lockingThreads[i] = stream.readLong();
        int nrOfWaitingThreads = stream.readInt();
        this.waitingThreads = new long[nrOfWaitingThreads];
        for (int i = 0; i < nrOfWaitingThreads; ++i)
            waitingThreads[i] = stream.readLong();
    }
    
    @Override
    public String getMonitorName() {
        return monitorName;
    }

    @Override
    public long getAddress() {
        return address;
    }

    @Override
    public long getOwner() {
        return owner;
    }
    
    @Override
    public String getOwnerAsString() {
        // An owner of -1 means no owner and yields null without a lookup.
        if (owner == -1)
            return null;
        return VmInfo.getThreadStateInfo(owner).getThreadName();
    }
    
    @Override
    public long[] getWaitingThreads() {
        // Returns a copy, so the stored IDs cannot be changed through the result.
        return waitingThreads.clone();
    }
    
    @Override
    public String[] getWaitingThreadsAsString() {
        return getIdsAsStrings(waitingThreads);
    }

    @Override
    public long[] getLockingThreads() {
        return lockingThreads.clone();
    }

    @Override
    public String[] getLockingThreadsAsString() {
        return getIdsAsStrings(lockingThreads);
    }
    
    /**
     * Makes one VmInfo lookup per ID, in order, so each result index matches the ID index.
     */
    private static String[] getIdsAsStrings(long[] ids) {
        String[] result = new String[ids.length];
        for (int i = 0; i < ids.length; ++i)
            result[i] = VmInfo.getThreadStateInfo(ids[i]).getThreadName();
        return result;
    }
}
