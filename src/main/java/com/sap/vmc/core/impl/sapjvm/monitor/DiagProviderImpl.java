/*
 * Answers diagnostic requests by handing the request bytes straight to the VM's native layer and
 * returning its reply bytes unchanged.
 */
package com.sap.vmc.core.impl.sapjvm.monitor;

import com.sap.jvm.impl.monitor.vm.natives.VmNatives;
import com.sap.jvm.monitor.DiagProvider;

/**
 * Implementation of the {@link DiagProvider}.
 */
@Deprecated
public class DiagProviderImpl implements DiagProvider {

	/* (non-Javadoc)
	 * @see com.sap.jvm.monitor.DiagProvider#getDiagnosticInfo(byte[])
	 */
	@Override
	public byte[] getDiagnosticInfo(byte[] diagRequest) {
		return VmNatives.getDiagnosticInfo0(diagRequest);
	}
}
