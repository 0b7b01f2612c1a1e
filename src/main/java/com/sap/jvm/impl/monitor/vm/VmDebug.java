/*
 * Forwards debugger attach, detach and per-thread restriction requests to VmNatives, first
 * translating SuspendPolicy into a native index. The attach overloads differ only in the port
 * bounds they pass: a single port as both bounds, a PortRange's from and to ports, or -1 for both
 * when no port is given. The restricted variants also pass the class filter's pattern, or null
 * when there is no filter.
 */
package com.sap.jvm.impl.monitor.vm;

import com.sap.jvm.impl.monitor.vm.natives.VmNatives;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.PortRange;
import com.sap.jvm.monitor.vm.SuspendPolicy;
import com.sap.jvm.util.ClassFilter;
import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;

public class VmDebug extends com.sap.jvm.monitor.vm.VmDebug {
    /**
     * Only SUSPEND_NONE (0) and SUSPEND_ALL (1) are accepted; any other constant throws
     * IllegalArgumentException, and a null policy fails in the switch itself.
     */
    public static int getSuspendPolicyIndex(SuspendPolicy suspendPolicy) {
        switch (suspendPolicy) {
            case SUSPEND_NONE:
                return 0;

            case SUSPEND_ALL:
                return 1;

            default:
                throw new IllegalArgumentException("Invalid suspend policy " + suspendPolicy);
        }
    }


    public static final class VmDebugDelegateImpl implements com.sap.jvm.monitor.vm.VmDebug.VmDebugDelegate {

        public boolean attachDebugger(final int port, final SuspendPolicy suspendPolicy) {
            return VmNatives.attachDebugger0(port, port, getSuspendPolicyIndex(suspendPolicy));
        }

        public boolean attachDebugger(SuspendPolicy suspendPolicy) {
            return VmNatives.attachDebugger0(-1, -1, getSuspendPolicyIndex(suspendPolicy));
        }

        public boolean attachDebugger(final PortRange range, final SuspendPolicy suspendPolicy) {
            return VmNatives.attachDebugger0(range.getFromPort(), range.getToPort(), getSuspendPolicyIndex(suspendPolicy));
        }

        public boolean attachRestrictedDebugger(final SuspendPolicy suspendPolicy, final ClassFilter classFilter) {
            return VmNatives.attachRestrictedDebugger0(-1, -1, getSuspendPolicyIndex(suspendPolicy), classFilter == null ? null : classFilter.getPattern());
        }

        public boolean attachRestrictedDebugger(final int port, final SuspendPolicy suspendPolicy, final ClassFilter classFilter) {
            return VmNatives.attachRestrictedDebugger0(port, port, getSuspendPolicyIndex(suspendPolicy), classFilter == null ? null : classFilter.getPattern());
        }

        public boolean attachRestrictedDebugger(final PortRange range, final SuspendPolicy suspendPolicy, final ClassFilter classFilter) {
            return VmNatives.attachRestrictedDebugger0(range.getFromPort(), range.getToPort(), getSuspendPolicyIndex(suspendPolicy), classFilter == null ? null : classFilter.getPattern());
        }

        public boolean detachDebugger() {
            return VmNatives.detachDebugger0();
        }

        /**
         * Returns true only if the native restricted flag was set and has now been cleared; if it
         * was already clear, nothing changes and false is returned.
         */
        public boolean addRestrictedDebugThread() {
            boolean result = false;

            if (VmNatives.isThreadRestricted0()) {
                VmNatives.clearThreadRestricted0();
                result = true;
            }

            return result;
        }

        /**
         * Returns false without change when the native restricted flag is already set; otherwise
         * sets it and returns true.
         */
        public boolean removeRestrictedDebugThread() {
            boolean result = true;

            if (VmNatives.isThreadRestricted0()) {
                result = false;
            } else {
                VmNatives.setThreadRestricted0();
            }

            return result;
        }

        /**
         * Delegates to the current Vm; an InvalidVmException is only logged and not passed to the
         * caller.
         */
        public void setDefaultDebugPortRange(final PortRange range) {
            try {
                com.sap.jvm.monitor.vm.VmFactory.getCurrentVm().setDefaultDebugPortRange(range);
            } catch (InvalidVmException e) {
                Tracer tracer = TracerFactory.getTracer(VmDebug.class);
                tracer.error("Unexpected exception during setting the default port range.", e);
            }
        }

        public boolean isThreadRestricted() {
            return VmNatives.isThreadRestricted0();
        }

        /**
         * An id that VmHelper cannot resolve to a Thread yields false instead of an exception.
         */
        public boolean isThreadRestricted(final long threadId) {
            boolean result = false;

            Thread thread = VmHelper.getThread(threadId);
            if (thread != null) {
                result = isThreadRestricted(thread);
            }

            return result;
        }

        /**
         * Rejects null explicitly so it never reaches the native call.
         */
        public boolean isThreadRestricted(final Thread thread) {
            if (thread == null) {
                throw new NullPointerException("Thread parameter is null.");
            }

            return VmNatives.isThreadRestricted0(thread);
        }

    }

}
