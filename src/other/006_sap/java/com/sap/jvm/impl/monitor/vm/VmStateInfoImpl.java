package com.sap.jvm.impl.monitor.vm;

import com.sap.jvm.internal.util.diag.DiagBufReader;
import com.sap.jvm.monitor.vm.VmStateInfo;
import com.sap.jvm.monitor.vm.VmTraceFlag;
import com.sap.jvm.monitor.vm.VmTraceFlagsSet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * The flags set for different monitoring features in the VM
 */
public class VmStateInfoImpl implements VmStateInfo, Serializable {
	
	/**
	 * Serial version UID
	 */
    private static final long serialVersionUID = 2574548558160153553L;
    private int vmIndex;
    private final int pid;

    private VmTraceFlagsSet traceFlags = new VmTraceFlagsSet();

    /**
     * Constructor
     * 
     * @param reader
     *            extracts the vm index, the pid and the trace flag numbers
     *            (terminated by -1) from the reader
     * @throws IOException
     *             if an i/o error occurs
     */
    VmStateInfoImpl(final DiagBufReader reader) throws IOException {
        // The node name "VmStateInfo" must be the same here and in readNodeEnd below, and must
        // match what the writer emitted.
        reader.readNodeStart("VmStateInfo");

        this.vmIndex = reader.readInt();

        // The field order is fixed by the wire layout: vm index, pid, one ignored int, then the
        // flag numbers.
        this.pid = reader.readInt();
        // skip unused value
        reader.readInt();
        
        int flagNumber;
        
        // Flag numbers run until a -1 terminator, so an empty flag list is just a single -1. Each
        // number is mapped to a VmTraceFlag and added to traceFlags.
        while ((flagNumber = reader.readInt()) != -1) {
        	traceFlags.setFlag(VmTraceFlag.getFlagByFlagnumber(flagNumber));
        }
        reader.readNodeEnd("VmStateInfo");
    }
    
    /**
     * Constructor
     * @param stream the stream to read from
     * @throws IOException If an IOException occurred
     */
    public VmStateInfoImpl(final DataInputStream stream) throws IOException {
        // Same layout as the DiagBufReader constructor, but without node start and end markers.
        this.vmIndex = stream.readInt();

        this.pid = stream.readInt();
        // skip unused value
        stream.readInt();
        
        int flagNumber;
        
        while ((flagNumber = stream.readInt()) != -1) {
        	traceFlags.setFlag(VmTraceFlag.getFlagByFlagnumber(flagNumber));
        }
    }

    @Override
    public int getVmIndex() {
        return this.vmIndex;
    }
    
    @Override
    public VmTraceFlagsSet getTraceFlags() {
        // Returns the internal set itself, so changes made by callers show up in this object.
        return traceFlags;
    }

    @Override
    public int getPid() {
        return pid;
    }
}
