package com.sap.vmc.core.impl.generic.monitor.profiling;

import com.sap.vmc.core.monitor.profiling.VmProfilingInfo;
import com.sap.vmc.core.monitor.vm.PortRange;

import java.io.OutputStream;

/**
 * No profiling available on this platform.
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
        /** The default profiling port range */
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
            // port range not relevant for generic implementation
            return false;
        }

        @Override
        public boolean startProfiling(int fromPort, int toPort) {
            // ports not relevant for generic implementation
            return false;
        }

        /**
         * Stopping always reports success, since neither start method ever starts anything.
         */
        @Override
        public boolean stopProfiling() {
            // not relevant for generic implementation
            return true;
        }

        @Override
        public VmProfilingInfo getProfilingInfo() {
            // A new info object is built on each call with the range held at that moment. A later
            // setDefaultProfilingPortRange does not change infos already returned.
            return new VmProfilingInfoImpl(this.portRange);
        }

        @Override
        public void setDefaultProfilingPortRange(PortRange range) {
            // only stored and reported via the profiling info
            this.portRange = range;
        }

        @Override
        public OutputStream getOutputStream(String filePrefix) {
            return new OutputStreamImpl();
        }
    }
}
