/*
 * Holds what jvmmon knows of one VM: the host connection it was reached through, its monitoring
 * Vm, its VmInternals, process id, instance number and attach support. The constructor reads the
 * start info once, so getStartInfo returns that early reading. Validity starts true and turns
 * false when no Vm is given or reading its start info fails; callers may change it later through
 * setVmIsValid.
 */
package com.sap.jvm.tools.monitor.jvmmon;

import com.sap.jvm.internals.VmInternals;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.monitor.vm.VmStartInfo;

/**
 * Class representing a connection to a virtual machine (Vm).
 * It contains both the necessaire ways to connect to a jvm (connection objects & internals)
 * and the corresponding object of the monitoring api.
 */
public class VmDescription {

	private HostConnection connection;
	private VmInternals vmInternals;
	private Vm vm;
	private int pid;
	private int instanceNumber;
	private boolean supportsAttachAPI;
	private boolean vmIsValid;
	private VmStartInfo startInfo;
	
	public VmDescription(HostConnection connection, Vm vm, VmInternals vmInternals, int pid, int instanceNumber, boolean supportsAttachAPI) {
		this.connection = connection;
		this.vm = vm;
		this.vmInternals = vmInternals;
		this.pid = pid;
		this.instanceNumber = instanceNumber;
		this.supportsAttachAPI = supportsAttachAPI;
		vmIsValid = true;
		if(vm==null) {
			vmIsValid = false;
			startInfo = null;
		}
		else {
			try {
				// If this throws, startInfo stays null and the description is marked invalid.
				startInfo = vm.getStartInfo();
			} catch (InvalidVmException e) {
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

	public void setVmIsValid(boolean vmIsValid) {
		this.vmIsValid = vmIsValid;
	}

	public VmStartInfo getStartInfo() {
		return startInfo;
	}
}
