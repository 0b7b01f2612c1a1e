/*
 * Getter-only view of one VM's status; the state and type are raw int codes whose meanings are not
 * defined here.
 */
package com.sap.vmc.core.monitor.vm;

/**
 * State of a VM: index, state, type, trace flags, program name and process id.
 */
public interface VmStateInfo {
    int getVmIndex();
    int getState();
    int getType();
    VmTraceFlagsSet getTraceFlags();
    String getProgramName();
    int getPid();
}
