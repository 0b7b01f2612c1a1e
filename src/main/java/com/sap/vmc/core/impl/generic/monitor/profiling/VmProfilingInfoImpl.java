package com.sap.vmc.core.impl.generic.monitor.profiling;

import com.sap.vmc.core.monitor.profiling.VmProfilingInfo;
import com.sap.vmc.core.monitor.vm.PortRange;

/**
 * No profiling available on this platform.
 */
@Deprecated
public class VmProfilingInfoImpl implements VmProfilingInfo {
    /** The port range */
    private PortRange portRange;

    /**
     * Constructor.
     *
     * @param portRange
     *            the profiling port range
     */
    public VmProfilingInfoImpl(PortRange portRange) {
        super();
        // The range is stored as given, including null.
        this.portRange = portRange;
    }

    @Override
	public PortRange getDefaultProfilingPortRange() {
        return this.portRange;
    }

    @Override
	public int getProfilingPort() {
        // Always -1, because this class holds no port to report.
        return -1;
    }
}
