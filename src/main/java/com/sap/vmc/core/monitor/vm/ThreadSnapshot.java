/*
 * Groups the per-thread info objects behind one numeric thread id; each getter returns one facet
 * of the same snapshot.
 */
package com.sap.vmc.core.monitor.vm;

/**
 * Time, memory, I/O, state and application information of one thread, taken at one moment.
 */
public interface ThreadSnapshot {
    int getNumericalThreadId();
    ThreadTimeInfo getThreadTimeInfo();
    ThreadMemoryInfo getThreadMemoryInfo();
    ThreadIOInfo getThreadIOInfo();
    ThreadStateInfo getThreadStateInfo();
    ThreadAppInfo getThreadAppInfo();
}
