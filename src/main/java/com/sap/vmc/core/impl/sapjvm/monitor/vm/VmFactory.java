package com.sap.vmc.core.impl.sapjvm.monitor.vm;

import com.sap.jvm.impl.extensions.vm.CurrentVmImpl;
import com.sap.jvm.impl.extensions.vm.VmFactoryImpl;
import com.sap.jvm.impl.monitor.cluster.ClusteredVm;
import com.sap.vmc.core.monitor.vm.Vm;

/**
 * This is the default implementation for the VmFactory class
 * @see VmFactory
 */
@Deprecated
public class VmFactory extends com.sap.vmc.core.monitor.vm.VmFactory {

	/* (non-Javadoc)
	 * @see com.sap.vmc.core.monitor.vm.VmFactory#getCurrentVm()
	 */
	public static VmImpl getCurrentVm() {
		// Each call builds a new wrapper, so two calls never return the same object.
		return new VmImpl(CurrentVmImpl.get());
	}

	/**
	 * This is the default implementation of the VmFactoryDelegate interface
	 * @see VmFactoryDelegate
	 */
	@Deprecated
	public static class VmFactoryDelegateImpl implements VmFactory.VmFactoryDelegate {

		/* (non-Javadoc)
		 * @see com.sap.vmc.core.monitor.vm.VmFactory.VmFactoryDelegate#decode(java.lang.String)
		 */
		public Vm decode(String encodedVmHandle) {
			// A new VmImpl wraps whatever decodeVmHandle returns, once per call.
			return new VmImpl(VmFactoryImpl.get().decodeVmHandle(encodedVmHandle));
		}

		/* (non-Javadoc)
		 * @see com.sap.vmc.core.monitor.vm.VmFactory.VmFactoryDelegate#getAllVms()
		 */
		public Vm[] getAllVms() {
			ClusteredVm[] vms = VmFactoryImpl.get().getAllVms();
			// The result keeps the length and order of the clustered VM array, and an empty array
			// gives an empty result.
			Vm[] result = new Vm[vms.length];
			for (int i = 0; i < vms.length; ++i)
				result[i] = new VmImpl(vms[i]);
			return result;
		}

	}
}
