/*
 * Adds to a VmSnapshot the arrays of all thread snapshots and monitor records taken with it.
 */
package com.sap.vmc.core.monitor.vm;

/**
 * A VM snapshot that also holds a snapshot of every thread and the monitors.
 */
public interface ExtendedVmSnapshot extends VmSnapshot {
    ThreadSnapshot[] getAllThreadSnapshots();
    MonitorInfo[] getMonitorInfo();
}
