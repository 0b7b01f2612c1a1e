/*
 * Finds VMs in the native VM table and wraps each one in a VmImpl that holds its index and unique
 * ID. getCurrentVm asks the natives for the running VM's index, decode rebuilds a VM from an
 * encoded handle, and getAllVms scans every index below the native maximum. getVmUuid returns -1
 * for an index outside 0..max-1, and getVmWithVmIndex treats -1 as no VM.
 */
package com.sap.vmc.core.impl.sapjvm.monitor.vm;

import com.sap.jvm.impl.monitor.vm.natives.VmNatives;
import com.sap.vmc.core.monitor.vm.Vm;

/**
 * Class used for creation of handlers for current running {@link Vm}s in the system.
 */
@Deprecated
public class VmFactory extends com.sap.vmc.core.monitor.vm.VmFactory {
	
	/**
	 * Constructor.
	 */
	public VmFactory() {
	}
	
	/**
	 * Returns VmImpl representing current running VM.
	 * @return VmImpl representing current VM.
	 */
	public static VmImpl getCurrentVm() {
		int vmIndex = VmNatives.getCurrentVmIndex0();
		// If the native index is out of range, the ID is -1 and the VmImpl is still built with it.
		int vmUniqueId = getVmUuid(vmIndex);
		return new VmImpl(vmIndex, vmUniqueId);
	}
	
	/**
	 * Delegate Implementation for com.sap.vmc.core.monitor.vm.VmFactory
	 *
	 */
	@Deprecated
	public static class VmFactoryDelegateImpl implements VmFactoryDelegate {
		
		@Override
		public Vm decode(String encodedVmHandle) {
			
			// A handle is 8 hex digits of index, a dash, then the unique ID in hex; for example
			// "0000000a-1f" gives index 10 and ID 31. A shorter string, a missing dash, or a part
			// above 7fffffff returns null; a null string throws NullPointerException.
			if (encodedVmHandle.length() >= 10 && encodedVmHandle.charAt(8) == '-') {
				
				String vmIndexPart = encodedVmHandle.substring(0, 8);
				String uniqueIdPart = encodedVmHandle.substring(9);
				int vmIndex;
				int vmUniqueId;
				try {
					vmIndex = Integer.parseInt(vmIndexPart, 16);
					vmUniqueId = Integer.parseInt(uniqueIdPart, 16);
				} catch (NumberFormatException numberFormatException) {
					return null;
				}
				// The decoded IDs are not checked against the natives here.
				return getVm(vmIndex, vmUniqueId);
			}
			return null;
		}


		@Override
		public Vm[] getAllVms() {
			int maxVms = getMaxVms();
			int validVms = 0;
			Vm[] rawVms = new VmImpl[maxVms];
			// Valid VMs are packed to the front: with 4 slots and valid indices 1 and 3, the
			// result is [vm1, vm3].
			for (int i = 0; i < maxVms; i++) {
				Vm actVm = getVmWithVmIndex(i);
				if (actVm != null) {
					rawVms[validVms] = actVm;
					validVms++;
				}
			}
			Vm[] result = new Vm[validVms];
			System.arraycopy(rawVms, 0, result, 0, validVms);
			return result;
		}


		protected Vm getVm(int vmIndex, int vmUniqueId) {
			return new VmImpl(vmIndex, vmUniqueId);
		}


		private Vm getVmWithVmIndex(int vmIndex) {
			if (vmIndex < 0 || vmIndex >= getMaxVms()) {
				return null;
			}
			if (!VmNatives.isVmIndexValid0(vmIndex)) {
				return null;
			}
	
			int vmUniqueId = getVmUuid(vmIndex);
			if (vmUniqueId == -1) {
				return null;
			}
			return getVm(vmIndex, vmUniqueId);
		}

	}
	
	
	private static int getMaxVms() {
		return VmNatives.getMaxVms0();
	}
	
	
	private static int getVmUuid(int vmIndex) {
		if (vmIndex < 0 || vmIndex >= getMaxVms()) {
			return -1;
		}
		return VmNatives.getVmUniqueId0(vmIndex);
	}

}
