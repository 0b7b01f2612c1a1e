/*
 * Most areas come as a consumption and allocation pair: the total, Java heap, classes, code and
 * misc, then the shared pool's classes, code, data and misc parts, which also report a peak
 * consumption. The remaining getters count old generation fill levels, collections and their
 * times, spinning, shortages and OutOfMemoryErrors, and give old and perm generation sizes after
 * collection and their maxima.
 */
package com.sap.jvm.monitor.vm;

/**
 * Memory consumption, allocation and garbage collection figures of a VM.
 */
public interface VmMemoryInfo {
    long getMemoryConsumption();
    long getMemoryAllocation();
    long getJavaHeapMemoryConsumption();
    long getJavaHeapMemoryAllocation();
    long getClassesMemoryConsumption();
    long getClassesMemoryAllocation();
    long getCodeMemoryConsumption();
    long getCodeMemoryAllocation();
    long getMiscMemoryConsumption();
    long getMiscMemoryAllocation();
    /**
     * The pool size has no matching allocation or peak getter.
     */
    long getSharedPoolSize();
    long getSharedMemoryConsumption();
    long getSharedMemoryAllocation();
    long getSharedClassesMemoryConsumption();
    long getSharedClassesMemoryAllocation();
    long getSharedClassesPeakMemoryConsumption();
    long getSharedCodeMemoryConsumption();
    long getSharedCodeMemoryAllocation();
    long getSharedCodePeakMemoryConsumption();
    long getSharedDataMemoryConsumption();
    long getSharedDataMemoryAllocation();
    long getSharedDataPeakMemoryConsumption();
    long getSharedMiscMemoryConsumption();
    long getSharedMiscMemoryAllocation();
    long getSharedMiscPeakMemoryConsumption();
    long getOldGenFilled50Counter();
    long getOldGenFilled75Counter();
    long getOldGenFilled90Counter();
    long getGcCpuTime();
    long getGcPageFaults();
    long getGcNr();
    long getFullGcNr();
    long getGcDuration();
    long getFullGcDuration();
    long getConcurrentGcDuration();
    long getGcWorkTime();
    long getFullGcWorkTime();
    /**
     * These five counters are ints; all other figures are longs.
     */
    int getGcSpinningDueToJavaHeap();
    int getGcSpinningDueToPermGen();
    int getJavaHeapMemoryShortages();
    int getPermGenMemoryShortages();
    int getOutOfMemoryErrorCount();
    long getOldGenMemoryConsumptionAfterGc();
    long getPermGenMemoryConsumptionAfterGc();
    long getMaxOldGenMemorySize();
    long getMaxPermGenMemorySize();
}
