/*
 * Decodes a VM index, a process id and a -1-terminated list of trace flag numbers from a stream;
 * state, type and program name keep fixed values.
 */
package com.sap.vmc.core.impl.sapjvm.monitor.vm;

import com.sap.vmc.core.monitor.vm.VmStateInfo;
import com.sap.vmc.core.monitor.vm.VmTraceFlagsSet;

import java.io.DataInputStream;
import java.io.IOException;

@Deprecated
public class VmStateInfoImpl implements VmStateInfo {

    private final int vmIndex;
    /**
     * These never come from the stream: getState returns 2, getType -1 and getProgramName null.
     */
    private final int state                = 2;
    private final int type                 = -1;
    private final String programName       = null;
    private final int pid;
    private final VmTraceFlagsSet traceFlags = new VmTraceFlagsSet ();


  /**
   * For the ints 3, 1234, 5, 9, -1 the index is 3, the pid is 1234, and flags 5 and 9 are set. The
   * -1 is consumed but not stored.
   */
  public VmStateInfoImpl (DataInputStream stream) throws IOException {
    vmIndex = stream.readInt();
    pid = stream.readInt();
    // trace flags are terminated by -1
    for (int flag; (flag = stream.readInt()) != -1; )
      traceFlags.setFlag(flag);
  }


  //
  // interface methods
  //

  public int getVmIndex () {
    return vmIndex;
  }

  public int getState () {
    return state;
  }

  public int getType () {
    return type;
  }

  public VmTraceFlagsSet getTraceFlags () {
    return traceFlags;
  }

  public String getProgramName () {
    return programName;
  }

  public int getPid () {
    return pid;
  }

}
