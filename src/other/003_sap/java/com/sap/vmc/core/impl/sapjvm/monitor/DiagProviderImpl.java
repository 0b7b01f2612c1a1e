/*
 * Passes a diagnostic request byte array to the native layer and returns the native reply
 * unchanged.
 */
package com.sap.vmc.core.impl.sapjvm.monitor;

import com.sap.jvm.impl.monitor.vm.natives.VmNatives;
import com.sap.jvm.monitor.DiagProvider;

@Deprecated
public class DiagProviderImpl implements DiagProvider {

	/**
	 * {@inheritDoc}
	 */
	public byte[] getDiagnosticInfo(byte[] diagRequest) {
		return VmNatives.getDiagnosticInfo(diagRequest);
	}
}
