package com.sap.jvm.internals;

/**
 * Gives access to the internals of the virtual machines of this host.
 */
public interface InternalsProvider {
    /**
     * @return the internals of the VM with the given process id, or null if there is no such VM
     */
    VmInternals getVmInternalsByProcessId(int processId);
}
