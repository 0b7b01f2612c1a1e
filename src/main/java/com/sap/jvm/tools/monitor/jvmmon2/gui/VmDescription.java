package com.sap.jvm.tools.monitor.jvmmon2.gui;

import com.sap.jvm.internals.VmInternals;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.monitor.vm.VmStartInfo;

/**
 *     A JVM descriptor class.
 */
public class VmDescription {
	private HostConnection connection;
	private VmInternals vmInternals;
	private Vm vm;
	private int pid;
	private int instanceNumber;
	private VmStartInfo startInfo;
	private boolean supportsAttachAPI;
	private boolean vmIsValid;
	
	/**
	 * Creates a VmDescription object
	 * @param connection A connection to a physical host
	 * @param vm Vm instance to provide a handle on the VM
	 * @param vmInternals VmInternals instance to provide a handle on the VM
	 * @param pid The PID of the VM
	 * @param instanceNumber The instance number of the VM
	 * @param supportsAttachAPI Whether or not this JVM supports the attach API
	 */
	public VmDescription(HostConnection connection,
			Vm vm,
			VmInternals vmInternals,
			int pid,
			int instanceNumber,
			boolean supportsAttachAPI)
	{
		this.connection = connection;
		this.vm = vm;
		this.vmInternals = vmInternals;
		this.pid = pid;
		this.instanceNumber = instanceNumber;
		this.supportsAttachAPI = supportsAttachAPI;
		// Valid by default; cleared below when there is no VM handle or its start info cannot be
		// read.
		this.vmIsValid = true;
		if (vm == null) { // no VM handle available
			vmIsValid = false;
			this.startInfo = null;
		}
		else {
			try {
				// startInfo stays null if this throws, so getStartInfo returns null whenever the
				// VM was invalid at construction.
				this.startInfo = vm.getStartInfo();
			}
			catch (InvalidVmException e) {
				vmIsValid = false;
				
			}
		}
	}
	
	public HostConnection getConnection() {
		return connection;
	}
	
	public Vm getVm() {
		return vm;
	}

	public VmInternals getVmInternals() {
		return vmInternals;
	}

	public int getPid() {
		return pid;
	}

	public int getInstanceNumber() {
		return instanceNumber;
	}

	public boolean supportsAttachAPI() {
		return supportsAttachAPI;
	}
	
	public boolean isVmIsValid() {
		return vmIsValid;
	}

	/**
	 * Lets callers mark the VM invalid later; startInfo is not read again when the flag changes.
	 */
	public void setVmIsValid(boolean vmIsValid) {
		this.vmIsValid = vmIsValid;
	}

	public VmStartInfo getStartInfo() {
		return startInfo;
	}

}
