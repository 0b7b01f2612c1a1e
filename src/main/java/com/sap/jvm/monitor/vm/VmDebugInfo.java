/*
 * State is a DebugState constant; getDefaultDebugPortRange gives a PortRange, getDebugPort a
 * single port.
 */
package com.sap.jvm.monitor.vm;

/**
 * Debugging state of a VM: debug-on-demand support, port and attached client.
 */
public interface VmDebugInfo {
    boolean isDebugOnDemandSupported();
    PortRange getDefaultDebugPortRange();
    DebugState getDebugState();
    int getDebugPort();
    String getDebugClient();
    boolean isLocalOnly();
}
