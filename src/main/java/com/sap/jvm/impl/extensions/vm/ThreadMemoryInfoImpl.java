/*
 * Reads a single long memory-consumption value from the stream and reports it through
 * ThreadMemoryInfo; toString prints that one number.
 */
package com.sap.jvm.impl.extensions.vm;

import com.sap.jvm.monitor.vm.ThreadMemoryInfo;

import java.io.DataInputStream;
import java.io.IOException;

public class ThreadMemoryInfoImpl implements ThreadMemoryInfo {
	private final long memoryConsumption;
	
    /**
     * Consumes exactly eight bytes of the stream.
     */
    public ThreadMemoryInfoImpl(DataInputStream stream) throws IOException {
        this.memoryConsumption = stream.readLong();
    }

    @Override
    public long getMemoryConsumption() {
        return this.memoryConsumption;
    }
    
    @Override
    public String toString() {
        return "Consumption: " + this.memoryConsumption;
    }
}
