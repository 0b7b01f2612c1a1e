/*
 * Routes trace-flag requests to the current VM and turns a VmTraceFlagsSet into a packed array of
 * flag numbers. An InvalidVmException from the VM is logged, not thrown.
 */
package com.sap.vmc.core.impl.sapjvm.monitor.vm;

import com.sap.jvm.impl.extensions.vm.CurrentVmImpl;
import com.sap.jvm.impl.extensions.vm.VmTraceImpl;
import com.sap.vmc.core.TracerFactory;
import com.sap.vmc.core.monitor.vm.InvalidVmException;
import com.sap.vmc.core.monitor.vm.VmTraceFlagsSet;

@Deprecated
public class VmTrace extends com.sap.vmc.core.monitor.vm.VmTrace {

  /**
   * This class is not intended for public use.
   * 
   * @sapdoc WARNING: This class is not intended for public use.
   */
	@Deprecated
  public final static class VmTraceDelegateImpl
          implements com.sap.vmc.core.monitor.vm.VmTrace.VmTraceDelegate {

    public int getSAPTraceLevel()
    {
      return -1;
    }

    public String getStackDumpAsString()
    {
      return null;
    }

    public void printStackDump()
    {
      try {
		// A failure reported as InvalidVmException is logged, and the call returns normally.
		VmFactory.getCurrentVm().printStackDump();
	} catch (InvalidVmException e) {
		TracerFactory.getTracer(VmTrace.class).error("Invalid vm exception during a printStackDump() operation in the underlying VM.", e);
	}
    }

    public void clearTraceFlag(int flag)
    {
      VmTraceImpl.clearTraceFlagRaw(flag);
    }

    public void setTraceFlag(int flag)
    {
      try {
		CurrentVmImpl.get().setTraceFlagsRaw(new int[] {flag}, 1);
	} catch (com.sap.jvm.monitor.vm.InvalidVmException e) {
		TracerFactory.getTracer(VmTrace.class).error("Invalid vm exception during a setTraceFlagsRaw() operation in the underlying VM.", e);
	}
    }
  
    public void setTraceFlags (VmTraceFlagsSet traceFlags)
    {
        // The array holds MAX_TRACE_CONSTANT + 1 entries, the most that getFlags can write.
        int[] tmpFlags = new int[VmTraceFlagsSet.MAX_TRACE_CONSTANT + 1];
        int number = VmTrace.getFlags(traceFlags, tmpFlags);
        try {
			CurrentVmImpl.get().setTraceFlagsRaw(tmpFlags, number);
		} catch (com.sap.jvm.monitor.vm.InvalidVmException e) {
			TracerFactory.getTracer(VmTrace.class).error("Invalid vm exception during a setTraceFlagsRaw() operation in the underlying VM.", e);
		}
    }
  
  }


  /**
   * Scans flag numbers 0 to MAX_TRACE_CONSTANT in ascending order and packs each valid, set one
   * from index 0, returning how many it wrote. For example, with flags 2 and 5 set it writes 2 and
   * 5 and returns 2. Entries past that count are left untouched.
   */
  public static int getFlags (VmTraceFlagsSet traceFlagsSet,
                               int[] traceFlags)
  {

    int number = 0;

    for (int i = 0; i < VmTraceFlagsSet.MAX_TRACE_CONSTANT + 1; i++) {
      if (VmTraceFlagsSet.isValidFlag (i)) {
        if (traceFlagsSet.isSet (i)) {
          traceFlags[number] = i;
          number++;
        }
      }
    }

    return number;
  }
}
