/*
 * Reads a VM's index, process id, type and a list of trace flags from either a DiagBufReader node
 * or a DataInputStream, in that order; the program name stays null and state is set to a fixed
 * value instead of being read.
 */
package com.sap.vmc.core.impl.sapjvm.monitor.vm;

import com.sap.vmc.core.monitor.vm.VmStateInfo;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.DataInputStream;
import java.io.IOException;

@Deprecated
public class VmStateInfoImpl implements VmStateInfo {
	private int vmIndex;
	private int state;
	private int type;
	private com.sap.vmc.core.monitor.vm.VmTraceFlagsSet traceFlags;
	private final int pid;
	private String programName;
	
	VmStateInfoImpl(final DiagBufReader reader) throws IOException {
		programName = null;
		traceFlags = new com.sap.vmc.core.monitor.vm.VmTraceFlagsSet();
		reader.readNodeStart("VmStateInfo");
		vmIndex = reader.readInt();
		pid = reader.readInt();
		type = reader.readInt();
		// The ints after type are flags up to a -1 terminator: 5, 7, -1 sets flags 5 and 7, and an
		// immediate -1 leaves the set empty.
		int flag = reader.readInt();
		// State is not part of the input; both constructors always assign 2.
		state = 2;
		/* trace flags are terminated by -1 */
		while (flag != -1) {
			traceFlags.setFlag(flag);
			flag = reader.readInt();
		}
		reader.readNodeEnd("VmStateInfo");
    }

	public VmStateInfoImpl(final DataInputStream stream)
			throws IOException {
		programName = null;
		traceFlags = new com.sap.vmc.core.monitor.vm.VmTraceFlagsSet();
						
		vmIndex    = stream.readInt();		
		pid        = stream.readInt();		
		type       = stream.readInt();		
		
		// Same terminated flag list as the reader form; a missing -1 keeps reading until readInt
		// throws.
		int flag = stream.readInt();
		state = 2;
		/* trace flags are terminated by -1 */
		while (flag != -1) {
			traceFlags.setFlag(flag);
			flag = stream.readInt();
		}
	}       
	
	public int getVmIndex() {
		return vmIndex;
	}
	
	public int getState() {
		return state;
	}
	
	public int getType() {
		return type;
	}
	
	public com.sap.vmc.core.monitor.vm.VmTraceFlagsSet getTraceFlags() {
		return traceFlags;
	}

	public String getProgramName() {
		return programName;
	}

	public int getPid() {
		return pid;
	}	
}
