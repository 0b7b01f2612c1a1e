/*
 * Reads one thread's memory figure from a diagnostic buffer node once, when the object is built,
 * and only hands it back afterwards.
 */
package com.sap.jvm.impl.monitor.vm;

import com.sap.jvm.monitor.vm.ThreadMemoryInfo;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

/**
 * The memory consumption of one thread: a single long inside its own node.
 */
public class ThreadMemoryInfoImpl implements ThreadMemoryInfo {

    private final long memoryConsumption;

    ThreadMemoryInfoImpl(DiagBufReader reader) throws IOException {
        reader.readNodeStart("ThreadMemoryInfo");
        // ThreadSnapshotImpl builds this object right after the time node, so the reader must sit
        // at this node's start.
        this.memoryConsumption = reader.readLong();
        reader.readNodeEnd("ThreadMemoryInfo");
    }

    public long getMemoryConsumption() {
        return this.memoryConsumption;
    }

    public String toString() {
        return "Consumption: " + this.memoryConsumption;
    }

}
