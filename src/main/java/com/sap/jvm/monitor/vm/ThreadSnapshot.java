/*
 * Keyed by a long thread id, it bundles five info objects, one per aspect; ExtendedVmSnapshot
 * returns one for every thread.
 */
package com.sap.jvm.monitor.vm;

/**
 * Time, memory, state, application and I/O information of one thread, taken at one moment.
 */
public interface ThreadSnapshot {
    long getThreadId();
    ThreadTimeInfo getThreadTimeInfo();
    ThreadMemoryInfo getThreadMemoryInfo();
    ThreadStateInfo getThreadStateInfo();
    ThreadAppInfo getThreadAppInfo();
    ThreadIoInfo getThreadIoInfo();
}
