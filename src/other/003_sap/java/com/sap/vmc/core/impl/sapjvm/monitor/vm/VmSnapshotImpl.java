/*
 * Bundles memory, time, state and debug info for one VM, read one after another from a single
 * source, together with a profiling info that reports no port range and port -1. Both constructors
 * read the parts in the same order (memory, time, state, start, debug), because each part begins
 * where the previous one stopped in the shared reader or stream.
 */
package com.sap.vmc.core.impl.sapjvm.monitor.vm;

import com.sap.vmc.core.monitor.profiling.VmProfilingInfo;
import com.sap.vmc.core.monitor.vm.PortRange;
import com.sap.vmc.core.monitor.vm.VmDebugInfo;
import com.sap.vmc.core.monitor.vm.VmMemoryInfo;
import com.sap.vmc.core.monitor.vm.VmSnapshot;
import com.sap.vmc.core.monitor.vm.VmStateInfo;
import com.sap.vmc.core.monitor.vm.VmTimeInfo;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.DataInputStream;
import java.io.IOException;

@Deprecated
public class VmSnapshotImpl implements VmSnapshot {
	
	private final VmMemoryInfo memoryInfo; 
	private final VmTimeInfo timeInfo;
	private final VmStateInfo stateInfo;
	private final VmDebugInfo debugInfo;
	private final VmProfilingInfo profilingInfo;
	
	/**
	 * Reader form: all parts must lie inside a node named VmSnapshot; the profiling object is
	 * built after readNodeEnd because it reads no data.
	 */
	VmSnapshotImpl(final DiagBufReader reader) throws IOException {
		reader.readNodeStart("VmSnapshot");
		memoryInfo = new VmMemoryInfoImpl(reader);
		timeInfo = new VmTimeInfoImpl(reader);
		stateInfo = new VmStateInfoImpl(reader);
		// The start info object is built only to move past its bytes, so debug info begins at the
		// right position.
		new VmStartInfoImpl(reader); /* start info is read but not kept */
		debugInfo = new VmDebugInfoImpl(reader);
		reader.readNodeEnd("VmSnapshot");
		profilingInfo = new VmProfilingInfo() {
			public PortRange getDefaultProfilingPortRange() {
				return null;
			}

			public int getProfilingPort() {
				return -1;
			}
		};
	}

	/**
	 * Stream form reads the same parts in the same order but without node markers.
	 */
	public VmSnapshotImpl(final DataInputStream stream)
			throws IOException {
		memoryInfo 	    = new VmMemoryInfoImpl(stream);
		timeInfo   	    = new VmTimeInfoImpl(stream);
		stateInfo  	    = new VmStateInfoImpl(stream);
		
		new VmStartInfoImpl(stream); /* start info is read but not kept */		
		debugInfo       = new VmDebugInfoImpl(stream);
		// Same fixed profiling answer as the reader form: no port range and port -1.
		profilingInfo   = new VmProfilingInfo() {
			public PortRange getDefaultProfilingPortRange() {
				return null;
			}
			
			public int getProfilingPort() {
				return -1;
			}
		};
	}		
	
	public VmMemoryInfo getMemoryInfo() {
		return memoryInfo;
	}
	
	public VmTimeInfo getTimeInfo() {
		return timeInfo;
	}

	public VmStateInfo getStateInfo() {
		return stateInfo;
	}

	public VmDebugInfo getDebugInfo() {
		return debugInfo;
	}

	public VmProfilingInfo getProfilingInfo() {
		return profilingInfo;
	}
}
