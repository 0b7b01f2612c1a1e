/*
 * Describes one monitor. The owner, waiting threads and locking threads each come in paired
 * getters, once as int ids and once as strings.
 */
package com.sap.vmc.core.monitor.vm;

/**
 * A Java monitor of a VM snapshot: its owner and the threads waiting for or locking it.
 */
public interface MonitorInfo {
    String getMonitorName();
    long getAddress();
    int getOwner();
    String getOwnerAsString();
    int[] getWaitingThreads();
    String[] getWaitingThreadsAsString();
    int[] getLockingThreads();
    String[] getLockingThreadsAsString();
}
