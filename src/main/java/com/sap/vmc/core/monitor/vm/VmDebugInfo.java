/*
 * The debug settings returned by Vm.getDebugInfo. The debug state is a plain int code, and the
 * port range pairs with Vm.setDefaultDebugPortRange.
 */
package com.sap.vmc.core.monitor.vm;

/**
 * Debugging state of a VM: debug-on-demand support, port range, state and port.
 */
public interface VmDebugInfo {
    boolean isDebugOnDemandSupported();
    PortRange getDefaultDebugPortRange();
    int getDebugState();
    int getDebugPort();
    boolean getApplDebuggingFlag();
}
