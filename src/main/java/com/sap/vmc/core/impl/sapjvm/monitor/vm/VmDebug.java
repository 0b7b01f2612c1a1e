/*
 * Adapts the debugger-control calls of the shared VmDebug API onto native VM calls. Every attach
 * variant first validates the suspend policy through checkSuspendPolicy and only then reaches
 * VmNatives. A single port is sent as a range whose lower and upper bounds are equal. Setting the
 * default port range goes through the current Vm object instead of the natives.
 */
package com.sap.vmc.core.impl.sapjvm.monitor.vm;

import com.sap.jvm.impl.monitor.vm.natives.VmNatives;
import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;
import com.sap.vmc.core.monitor.vm.InvalidVmException;
import com.sap.vmc.core.monitor.vm.PortRange;

@Deprecated
public class VmDebug extends com.sap.vmc.core.monitor.vm.VmDebug {

  @Deprecated
  public static final class VmDebugDelegateImpl implements VmDebugDelegate {

    /**
     * {@inheritDoc}
     */
    public boolean attachDebugger(int port, int suspendPolicy) {
      // A single port is passed as both lower and upper bound, a range one port wide, for example
      // 8000 becomes 8000..8000.
      checkSuspendPolicy(suspendPolicy);
      return VmNatives.attachDebugger(port, port, suspendPolicy);
    }

    /**
     * {@inheritDoc}
     */
    public boolean attachDebugger(int suspendPolicy) {
      checkSuspendPolicy(suspendPolicy);
      // With no port argument, -1 is sent as both bounds in place of a port.
      return VmNatives.attachDebugger(-1, -1, suspendPolicy);
    }

    /**
     * {@inheritDoc}
     */
    public boolean attachDebugger(PortRange range, int suspendPolicy) {
      checkSuspendPolicy(suspendPolicy);
      return VmNatives.attachDebugger(range.getFromPort(), range.getToPort(), suspendPolicy);
    }

    /**
     * {@inheritDoc}
     */
    public boolean attachRestrictedDebugger(int suspendPolicy, String classFilter) {
      checkSuspendPolicy(suspendPolicy);
      return VmNatives.attachRestrictedDebugger(-1, -1, suspendPolicy, classFilter);
    }

    /**
     * {@inheritDoc}
     */
    public boolean attachRestrictedDebugger(int port, int suspendPolicy, String classFilter) {
      checkSuspendPolicy(suspendPolicy);
      return VmNatives.attachRestrictedDebugger(port, port, suspendPolicy, classFilter);
    }

    /**
     * {@inheritDoc}
     */
    public boolean attachRestrictedDebugger(PortRange range, int suspendPolicy, String classFilter) {
      checkSuspendPolicy(suspendPolicy);
      return VmNatives.attachRestrictedDebugger(range.getFromPort(), range.getToPort(),
          suspendPolicy, classFilter);
    }

    /**
     * {@inheritDoc}
     */
    public boolean detachDebugger() {
      return VmNatives.detachDebugger();
    }

    /**
     * {@inheritDoc}
     */
    public boolean addRestrictedDebugThread() {
      // Returns false without touching native state when the thread-restricted flag is not set;
      // otherwise clears the flag and reports true.
      if (!VmNatives.isThreadRestricted()) { return false; }
      VmNatives.clearThreadRestricted();
      return true;
    }

    /**
     * {@inheritDoc}
     */
    public boolean removeRestrictedDebugThread() {
      // Mirror of addRestrictedDebugThread: a flag that is already set yields false, otherwise the
      // flag is set and true is returned.
      if (VmNatives.isThreadRestricted()) { return false; }
      VmNatives.setThreadRestricted();
      return true;
    }

    /**
     * {@inheritDoc}
     */
    public void setDefaultDebugPortRange(PortRange range) {
      // An InvalidVmException is logged through the tracer and swallowed, so the caller sees a
      // normal return even when the range was not applied.
      try {
        VmFactory.getCurrentVm().setDefaultDebugPortRange(range);
      } catch (InvalidVmException e) {
        Tracer tracer = TracerFactory.getTracer(VmDebug.class);
        tracer.error("Unexpected exception during setting the default port range.", e);
      }
    }
  }

  /**
   * Called first by every attach method, so a bad policy throws before any native call is made.
   * For example, 2 falls to the default branch and throws "Unknown suspend policy '2'".
   */
  static void checkSuspendPolicy(int suspendPolicy) {
    // only the suspend policies 0 and 1 are supported
    switch (suspendPolicy) {
      case 0:
      case 1:
        return;
      default:
        throw new IllegalArgumentException("Unknown suspend policy '" + suspendPolicy + "'");
    }
  }

}
