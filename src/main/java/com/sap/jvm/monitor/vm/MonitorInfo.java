/*
 * The owner, the waiting threads and the locking threads are each given twice by paired getters,
 * as long values and as strings.
 */
package com.sap.jvm.monitor.vm;

/**
 * A Java monitor of a VM snapshot: its owner and the threads waiting for or locking it.
 */
public interface MonitorInfo {
    String getMonitorName();
    long getAddress();
    long getOwner();
    String getOwnerAsString();
    long[] getWaitingThreads();
    String[] getWaitingThreadsAsString();
    long[] getLockingThreads();
    String[] getLockingThreadsAsString();
}
