/*
 * The profiling settings returned by Vm.getProfilingInfo: the default port range, which pairs with
 * Vm.setDefaultProfilingPortRange, and the current profiling port.
 */
package com.sap.vmc.core.monitor.profiling;

import com.sap.vmc.core.monitor.vm.PortRange;

/**
 * Profiling state of a VM: the default port range and the port a profiler can connect to.
 */
public interface VmProfilingInfo {
    PortRange getDefaultProfilingPortRange();
    int getProfilingPort();
}
