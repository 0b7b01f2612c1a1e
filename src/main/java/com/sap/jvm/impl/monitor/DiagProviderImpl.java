package com.sap.jvm.impl.monitor;

import com.sap.jvm.impl.monitor.vm.natives.VmNatives;
import com.sap.jvm.monitor.DiagProvider;

/**
 * Provides diagnostic information from the VM. The information is returned
 * as a binary blob.
 */
public class DiagProviderImpl implements DiagProvider {
    /**
     * The request bytes are passed through unchanged, and the native reply is returned as is.
     */
    public byte[] getDiagnosticInfo(byte[] diagRequest) {
    	return VmNatives.getDiagnosticInfo0(diagRequest);
    }
}
