/*
 * Holds three time counters of one thread, read once from a diagnostic buffer node when the object
 * is built and never changed afterwards. ThreadSnapshotImpl builds it first in each snapshot,
 * right after the thread id, so the reader must then sit at the ThreadTimeInfo node.
 */
package com.sap.jvm.impl.monitor.vm;

import com.sap.jvm.monitor.vm.ThreadTimeInfo;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

public class ThreadTimeInfoImpl implements ThreadTimeInfo {

    private final long cpuTime;
    private final long systemTime;
    private final long userTime;

    ThreadTimeInfoImpl(DiagBufReader reader) throws IOException {
        reader.readNodeStart("ThreadTimeInfo");
        // The order cpu, system, user must match the buffer.
        this.cpuTime = reader.readLong();
        this.systemTime = reader.readLong();
        this.userTime = reader.readLong();
        reader.readNodeEnd("ThreadTimeInfo");
    }

    public long getCpuTime() {
        return this.cpuTime;
    }

    public long getSystemTime() {
        return this.systemTime;
    }

    public long getUserTime() {
        return this.userTime;
    }

    /**
     * Example: counters 5, 2 and 3 give "cpuTime: 5, systemTime: 2, userTime: 3".
     */
    public String toString() {
        return "cpuTime: " + this.cpuTime + ", systemTime: "
                + this.systemTime + ", userTime: " + this.userTime;
    }

}
