package com.sap.jvm.impl.monitor.vm;

import com.sap.jvm.monitor.vm.VmStateInfo;
import com.sap.jvm.monitor.vm.VmTraceFlag;
import com.sap.jvm.monitor.vm.VmTraceFlagsSet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * This is an implementation of {@link VmStateInfo} which retrieves most
 * basic informations about a VM.
 * 
 */
public class VmStateInfoImpl implements VmStateInfo, Serializable {
    private static final long serialVersionUID = 2574548558160153553L;

    private final int vmIndex, pid;
    /**
     * Flags read in the constructor accumulate here, and getTraceFlags returns this same set.
     */
    private final VmTraceFlagsSet traceFlags = new VmTraceFlagsSet();

    /**
     * Reads the VM index and pid, then trace flag numbers until -1. A stream with no flags holds
     * only the -1, which leaves the set empty.
     */
    public VmStateInfoImpl(DataInputStream ois) throws IOException {

        vmIndex        = ois.readInt();
        pid            = ois.readInt();
        int index;
        // trace flag numbers, terminated by -1
        while((index = ois.readInt()) != -1) {
            traceFlags.setFlag(VmTraceFlag.getFlagByNumber(index));
        }
    }

    /**
     * @see VmStateInfo#getVmIndex()
     *
     * @return --
     */
    public int getVmIndex() {
        return vmIndex;
    }

    /**
     * @see VmStateInfo#getTraceFlags()
     * 
     * @return --
     */
    public VmTraceFlagsSet getTraceFlags() {
        return traceFlags;
    }

    /**
     * @see VmStateInfo#getPid()
     * 
     * @return --
     */
    public int getPid() {
        return pid;
    }

}
