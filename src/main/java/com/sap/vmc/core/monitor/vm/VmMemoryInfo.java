/*
 * The memory and garbage collection figures returned by Vm.getMemoryInfo, all as long. Most areas
 * come as an allocation and consumption pair: the Java heap, classes, code and miscellaneous
 * memory, and the same again for the shared areas. The remaining getters give GC counts, GC CPU
 * time, page faults, the OldGenFilled counters and the shared pool size.
 */
package com.sap.vmc.core.monitor.vm;

/**
 * Memory consumption, allocation and garbage collection figures of a VM.
 */
public interface VmMemoryInfo {
    long getGcCpuTime();
    long getGcNr();
    long getGcPageFaults();
    long getJavaHeapMemoryAllocation();
    long getJavaHeapMemoryConsumption();
    long getMemoryAllocation();
    long getMemoryConsumption();
    long getClassesMemoryAllocation();
    long getClassesMemoryConsumption();
    long getCodeMemoryAllocation();
    long getCodeMemoryConsumption();
    long getMiscMemoryAllocation();
    long getMiscMemoryConsumption();
    long getOldGenFilled50Counter();
    long getOldGenFilled75Counter();
    long getOldGenFilled90Counter();
    long getFullGcNr();
    long getSharedClassesMemoryAllocation();
    long getSharedClassesMemoryConsumption();
    long getSharedCodeMemoryAllocation();
    long getSharedCodeMemoryConsumption();
    long getSharedDataMemoryAllocation();
    long getSharedDataMemoryConsumption();
    long getSharedMemoryAllocation();
    long getSharedMemoryConsumption();
    long getSharedMiscMemoryAllocation();
    long getSharedMiscMemoryConsumption();
    long getSharedPoolSize();
}
