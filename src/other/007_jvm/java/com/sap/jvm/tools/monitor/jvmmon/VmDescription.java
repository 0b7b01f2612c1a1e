/*
 * Holds what is known about one monitored VM: the connection it was found through, its Vm and
 * VmInternals handles, its process id, its instance number and whether it supports the attach API.
 * All values are set once in the constructor and are only read back through getters.
 */
package com.sap.jvm.tools.monitor.jvmmon;

import com.sap.jvm.internals.VmInternals;
import com.sap.jvm.monitor.vm.Vm;

public class VmDescription {
    private HostConnection connection;
    private VmInternals vmInternals;
    private Vm vm;
    private int pid;
    private int instanceNumber;
    private boolean supportsAttachAPI;

    public VmDescription(HostConnection connection, Vm vm, VmInternals vmInternals, int pid, int instanceNumber, boolean supportsAttachAPI) {
        this.connection = connection;
        this.vm = vm;
        this.vmInternals = vmInternals;
        this.pid = pid;
        this.instanceNumber = instanceNumber;
        this.supportsAttachAPI = supportsAttachAPI;
    }

    public HostConnection getConnection() {
        return connection;
    }

    public Vm getVm() {
        return vm;
    }

    public VmInternals getVmInternals() {
        return vmInternals;
    }

    public int getPid() {
        return pid;
    }

    public int getInstanceNumber() {
        return instanceNumber;
    }

    public boolean supportsAttachAPI() { return supportsAttachAPI; }
}
