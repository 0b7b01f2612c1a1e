/*
 * The trace flags come as a VmTraceFlagsSet; the index and pid are ints.
 */
package com.sap.jvm.monitor.vm;

/**
 * State of a VM: its index, process id and the trace flags set.
 */
public interface VmStateInfo {
    int getVmIndex();
    VmTraceFlagsSet getTraceFlags();
    int getPid();
}
