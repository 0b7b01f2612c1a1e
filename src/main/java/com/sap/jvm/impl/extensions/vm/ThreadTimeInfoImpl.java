/*
 * Reads three longs from the stream in the order CPU, system, user time and returns them unchanged
 * through ThreadTimeInfo.
 */
package com.sap.jvm.impl.extensions.vm;

import com.sap.jvm.monitor.vm.ThreadTimeInfo;

import java.io.DataInputStream;
import java.io.IOException;

public class ThreadTimeInfoImpl implements ThreadTimeInfo {
	private final long cpuTime;
	private final long systemTime;
	private final long userTime;
	
    public ThreadTimeInfoImpl(DataInputStream stream) throws IOException {
        // The order of these reads fixes which stream value lands in which field.
        this.cpuTime = stream.readLong();
        this.systemTime = stream.readLong();
        this.userTime = stream.readLong();
    }

    @Override
    public long getCpuTime() {
        return this.cpuTime;
    }

    @Override
    public long getSystemTime() {
        return this.systemTime;
    }

    @Override
    public long getUserTime() {
        return this.userTime;
    }
    
    @Override
    public String toString() {
        return "cpuTime: " + cpuTime + ", systemTime: " + systemTime + ", userTime: " + userTime;
    }
}
