package com.sap.vmc.core.impl.sapjvm.monitor.vm;

import com.sap.vmc.core.monitor.vm.ThreadMemoryInfo;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Implementation of the <code>ThreadMemoryInfo</code> interface.
 *
 */
@Deprecated
public class ThreadMemoryInfoImpl implements ThreadMemoryInfo {

    /**
     * The memory consumption of this <code>ThreadMemoryInfoImpl</code>.
     */
    private final long memoryConsumption;

    /**
     * Create an <code>ThreadMemoryInfoImpl</code> object.
     *
     * @param in
     *            the input stream where the memory information is written to.
     *
     * @throws IOException if an error occurs during reading
     */
    ThreadMemoryInfoImpl(DataInputStream in) throws IOException {
        // Consumes exactly one long (8 bytes) from the stream and stores it as read, with no unit
        // conversion.
        this.memoryConsumption = in.readLong();
    }

    @Override
    public long getMemoryConsumption() {
        return this.memoryConsumption;
    }
}
