/*
 * Holds four time values read as consecutive longs, 32 bytes in all, and returns them unchanged
 * through the VmTimeInfo getters.
 */
package com.sap.jvm.impl.monitor.vm;

import com.sap.jvm.monitor.vm.VmTimeInfo;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;

public final class VmTimeInfoImpl implements VmTimeInfo, Serializable {


    private static final long serialVersionUID = -8934897434863856971L;
    private final long cpuTime, systemTime, userTime, processingTime;


    /**
     * Reads in this order: CPU, system, user, then processing time; reordering these lines would
     * silently swap values.
     */
    public VmTimeInfoImpl(DataInputStream ois) throws IOException {
        cpuTime        = ois.readLong();
        systemTime     = ois.readLong();
        userTime       = ois.readLong();
        processingTime = ois.readLong();
    }

    /**
     * @see VmTimeInfo#getCpuTime()
     *
     * @return --
     */
    public long getCpuTime() {
        return cpuTime;
    }

    /**
     * @see VmTimeInfo#getSystemTime()
     * 
     * @return --
     */
    public long getSystemTime() {
        return systemTime;
    }

    
    /**
     * @see VmTimeInfo#getUserTime()
     * 
     * @return --
     */
    public long getUserTime() {
        return userTime;
    }

    /**
     * @see VmTimeInfo#getProcessingTime()
     *
     * @return --
     */
    public long getProcessingTime() {
        return processingTime;
    }


}
