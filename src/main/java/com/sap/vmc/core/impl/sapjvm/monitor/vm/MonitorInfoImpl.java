package com.sap.vmc.core.impl.sapjvm.monitor.vm;

import com.sap.vmc.core.monitor.vm.MonitorInfo;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Implementation of the <code>MonitorInfo</code> interface.
 *
 */
@Deprecated
public class MonitorInfoImpl implements MonitorInfo {

    /**
     * The monitor name of this <code>MonitorInfoImpl</code>.
     */
    private final String monitorName;

    /**
     * The address of this <code>MonitorInfoImpl</code>.
     */
    private final long address;

    /**
     * The owner of this <code>MonitorInfoImpl</code>.
     */
    private final int owner;

    /**
     * The locking threads of this <code>MonitorInfoImpl</code>.
     */
    private final int[] lockingThreads;

    /**
     * The waiting threads of this <code>MonitorInfoImpl</code>.
     */
    private final int[] waitingThreads;

    /**
     * Reads the <code>MonitorInfo</code> objects from the input stream.
     *
     * @param in the input stream to read the monitor infos from.
     *
     * @return the monitor infos.
     *
     * @throws IOException if an error occurs during reading
     */
    public static MonitorInfoImpl[] readMonitorInfos(DataInputStream in) throws IOException {

        // The count comes first, followed by that many entries back to back. A negative count
        // makes the allocation throw NegativeArraySizeException.
        int nrOfMonitors = in.readInt();
        MonitorInfoImpl[] monitorInfos = new MonitorInfoImpl[nrOfMonitors];
        for (int i = 0; i < monitorInfos.length; i++) {
            monitorInfos[i] = new MonitorInfoImpl(in);
        }
        return monitorInfos;
    }

    /**
     * Creates an <code>MonitorInfo</code> object.
     *
     * @param in
     *            the input stream where the monitor info is written to.
     *
     * @throws IOException if an error occurs during reading
     */
    MonitorInfoImpl(DataInputStream in) throws IOException {

        // Read monitor name
        this.monitorName = in.readUTF();

        // Read VM monitor address
        this.address = in.readLong();

        // Read owner
        this.owner = (int) in.readLong();

        // Read locking threads
        int nrOfLockingThreads = in.readInt();
        this.lockingThreads = new int[nrOfLockingThreads];
        for (int i = 0; i < nrOfLockingThreads; i++) {
            // Thread ids arrive as 8-byte longs but only their low 32 bits are kept. The owner is
            // read the same way.
            this.lockingThreads[i] = (int) in.readLong();
        }

        // Read waiting threads
        int nrOfWaitingThreads = in.readInt();
        this.waitingThreads = new int[nrOfWaitingThreads];
        for (int i = 0; i < nrOfWaitingThreads; i++) {
            this.waitingThreads[i] = (int) in.readLong();
        }
    }

    @Override
    public String getMonitorName() {
        return this.monitorName;
    }

    @Override
    public long getAddress() {
        return this.address;
    }

    @Override
    public int getOwner() {
        return this.owner;
    }

    @Override
    public String getOwnerAsString() {
        // An owner of -1 means no owner, so null is returned without a thread lookup.
        if (this.owner == -1) {
            return null;
        }
        // The name is looked up when this method is called, not when the snapshot was read.
        return com.sap.vmc.core.monitor.vm.VmInfo.getThreadStateInfo(this.owner).getThreadName();
    }

    @Override
    public int[] getWaitingThreads() {
        // Returning a copy keeps callers from changing the stored ids.
        return this.waitingThreads.clone();
    }

    @Override
    public String[] getWaitingThreadsAsString() {
        return getIdsAsStrings(this.waitingThreads);
    }

    @Override
    public int[] getLockingThreads() {
        return this.lockingThreads.clone();
    }

    @Override
    public String[] getLockingThreadsAsString() {
        return getIdsAsStrings(this.lockingThreads);
    }

    /**
     * Utility method to convert the thread ids (int) to the thread name
     * (String).
     *
     * @param ids
     *            the thread ids to be converted
     * @return the resulting thread names
     */
    private static String[] getIdsAsStrings(int[] ids) {
        String[] result = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // Each name is looked up when this method is called.
            result[i] = com.sap.vmc.core.monitor.vm.VmInfo.getThreadStateInfo(ids[i]).getThreadName();
        }
        return result;
    }
}
