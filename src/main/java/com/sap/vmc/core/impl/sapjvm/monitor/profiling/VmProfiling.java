package com.sap.vmc.core.impl.sapjvm.monitor.profiling;

import com.sap.vmc.core.impl.generic.monitor.profiling.VmProfilingInfoImpl;
import com.sap.vmc.core.monitor.profiling.VmProfilingInfo;
import com.sap.vmc.core.monitor.vm.PortRange;

import java.io.OutputStream;

/**
 * Profiling API implementation.
 */
@Deprecated
public class VmProfiling extends com.sap.vmc.core.monitor.profiling.VmProfiling {
    /** The default port range */
    private static final PortRange defaultPortRange = new PortRange(9000, 9100);

    /**
     * Delegate of <code>VmProfiling</code> class.
     */
    @Deprecated
	public static class VmProfilingDelegateImpl implements VmProfilingDelegate {
        /** The port range */
        private PortRange portRange;

        /**
         * Constructor.
         */
        public VmProfilingDelegateImpl() {
            super();
            // Each delegate starts with the shared 9000 to 9100 range.
            // setDefaultProfilingPortRange replaces it only for this instance.
            this.portRange = defaultPortRange;
        }

        @Override
        public boolean startProfiling() {
            // port range not relevant for sapjvm implementation
            return false;
        }

        @Override
        public boolean startProfiling(int fromPort, int toPort) {
            // ports not relevant for sapjvm implementation
            return false;
        }

        @Override
        public boolean stopProfiling() {
            // not relevant for sapjvm implementation
            return true;
        }

        @Override
        public VmProfilingInfo getProfilingInfo() {
            // Reuses the generic info class, so the profiling port is always reported as -1.
            return new VmProfilingInfoImpl(this.portRange);
        }

        @Override
        public void setDefaultProfilingPortRange(PortRange range) {
            // only stored and reported via the profiling info
            this.portRange = range;
        }

        @Override
        public OutputStream getOutputStream(String filePrefix) {
            // Each call creates a new stream with its own ProfilingControl. Closing that stream
            // stops its control.
            return new OutputStreamImpl(filePrefix);
        }
    }
}
