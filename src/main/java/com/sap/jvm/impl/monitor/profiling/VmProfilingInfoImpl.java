/*
 * Supplies a profiling-info value object that reports no profiling port: getProfilingPort always
 * returns -1, and the class keeps no state.
 */
package com.sap.jvm.impl.monitor.profiling;

import com.sap.jvm.monitor.profiling.VmProfilingInfo;

import java.io.Serializable;

public class VmProfilingInfoImpl implements VmProfilingInfo, Serializable {
	/**
	 * Basic serial version UID
	 */
    private static final long serialVersionUID = -7258730432833701455L;

    public VmProfilingInfoImpl() {

    }

    /**
     * Returns the profiling port
     */
    @Override
    public int getProfilingPort() {
        return -1;
    }
}
