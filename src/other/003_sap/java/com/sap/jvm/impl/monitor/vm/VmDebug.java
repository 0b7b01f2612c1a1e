/*
 * Implements debugger attach and detach, and per-thread debug restriction, by forwarding to
 * VmNatives. Each attach variant passes a lower and an upper port: a single port is given as both
 * bounds, and the forms without a port pass -1 for both. Each also passes a numeric suspend policy
 * from getSuspendPolicyIndex, and the restricted variants add the class filter pattern or null.
 * The restriction methods read and change a thread's restricted flag through VmNatives, and
 * setDefaultDebugPortRange passes the range on to the current Vm.
 */
package com.sap.jvm.impl.monitor.vm;

import com.sap.jvm.impl.monitor.vm.natives.VmNatives;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.PortRange;
import com.sap.jvm.monitor.vm.SuspendPolicy;
import com.sap.jvm.util.ClassFilter;
import com.sap.jvm.util.Tracer;
import com.sap.jvm.util.TracerFactory;

public class VmDebug extends com.sap.jvm.monitor.vm.VmDebug {

    public static final class VmDebugDelegateImpl implements VmDebugDelegate {

        public boolean attachDebugger(int port, SuspendPolicy suspendPolicy) {
	    	// The single port is passed as both the lower and the upper bound, which makes a
	    	// one-port range.
	    	return VmNatives.attachDebugger(port, port, getSuspendPolicyIndex(suspendPolicy));
        }

        public boolean attachDebugger(SuspendPolicy suspendPolicy) {
            // When no port is given, -1 is passed as both bounds.
            return VmNatives.attachDebugger(-1, -1, getSuspendPolicyIndex(suspendPolicy));
        }

        /* (non-Javadoc)
		 * @see com.sap.jvm.monitor.vm.VmDebug.VmDebugDelegate#attachDebugger(com.sap.jvm.monitor.vm.PortRange, com.sap.jvm.monitor.vm.SuspendPolicy)
		 */
		public boolean attachDebugger(final PortRange range, final SuspendPolicy suspendPolicy) {
			// range must not be null, because both of its bounds are read directly.
			return VmNatives.attachDebugger(range.getFromPort(), range.getToPort(), getSuspendPolicyIndex(suspendPolicy));
		}

        public boolean attachRestrictedDebugger(SuspendPolicy suspendPolicy, ClassFilter classFilter) {
            // A null classFilter is passed on as a null pattern instead of failing.
            return VmNatives.attachRestrictedDebugger(
            		-1, -1, getSuspendPolicyIndex(suspendPolicy), classFilter == null ? null : classFilter.getPattern());
        }

        public boolean attachRestrictedDebugger(int port, SuspendPolicy suspendPolicy, ClassFilter classFilter) {
            return VmNatives.attachRestrictedDebugger(
            		port, port, getSuspendPolicyIndex(suspendPolicy), classFilter == null ? null : classFilter.getPattern());
        }

        /* (non-Javadoc)
		 * @see com.sap.jvm.monitor.vm.VmDebug.VmDebugDelegate#attachRestrictedDebugger(com.sap.jvm.monitor.vm.PortRange, com.sap.jvm.monitor.vm.SuspendPolicy, com.sap.jvm.util.ClassFilter)
		 */
		public boolean attachRestrictedDebugger(final PortRange range, final SuspendPolicy suspendPolicy, final ClassFilter classFilter) {
            return VmNatives.attachRestrictedDebugger(
            		range.getFromPort(), range.getToPort(), getSuspendPolicyIndex(suspendPolicy), classFilter == null ? null : classFilter.getPattern());
        }

		/* (non-Javadoc)
		 * @see com.sap.jvm.monitor.vm.VmDebug.VmDebugDelegate#attachLocalDebugger(int, com.sap.jvm.monitor.vm.SuspendPolicy)
		 */
		public boolean attachLocalDebugger(final int port, final SuspendPolicy suspendPolicy) {
			return VmNatives.attachLocalDebugger(port, port, getSuspendPolicyIndex(suspendPolicy));
		}

		/* (non-Javadoc)
		 * @see com.sap.jvm.monitor.vm.VmDebug.VmDebugDelegate#attachLocalDebugger(com.sap.jvm.monitor.vm.SuspendPolicy)
		 */
		public boolean attachLocalDebugger(final SuspendPolicy suspendPolicy) {
            return VmNatives.attachLocalDebugger(-1, -1, getSuspendPolicyIndex(suspendPolicy));
		}
		
		/* (non-Javadoc)
		 * @see com.sap.jvm.monitor.vm.VmDebug.VmDebugDelegate#attachLocalDebugger(com.sap.jvm.monitor.vm.PortRange, com.sap.jvm.monitor.vm.SuspendPolicy)
		 */
		public boolean attachLocalDebugger(final PortRange range, final SuspendPolicy suspendPolicy) {
			return VmNatives.attachLocalDebugger(range.getFromPort(), range.getToPort(), getSuspendPolicyIndex(suspendPolicy));
		}
		
        public boolean detachDebugger() {
            return VmNatives.detachDebugger();
        }

        /**
         * Clears the restricted flag read by the no-argument VmNatives calls. It returns false and
         * changes nothing when the flag is already clear, so a second call in a row reports false.
         */
        public boolean addRestrictedDebugThread() {
            if (!VmNatives.isThreadRestricted()) {
                return false;
            }

            VmNatives.clearThreadRestricted();

            return true;
        }

        /**
         * Works the opposite way to addRestrictedDebugThread: it sets the flag, and returns false
         * without change if the flag is already set.
         */
        public boolean removeRestrictedDebugThread() {
            if (VmNatives.isThreadRestricted()) {
                return false;
            }

            VmNatives.setThreadRestricted();

            return true;
        }

        public void setDefaultDebugPortRange(PortRange range) {
        	// An InvalidVmException is logged as an error and not rethrown, so the caller is not
        	// told that the range was not applied.
        	try {
        		com.sap.jvm.monitor.vm.VmFactory.getCurrentVm().setDefaultDebugPortRange(range);
        	} catch (InvalidVmException e) {
        		Tracer tracer = TracerFactory.getTracer(VmDebug.class);
        		tracer.error("Unexpected exception during setting the default port range.", e);
        	}
        }

        public boolean isThreadRestricted() {
            return VmNatives.isThreadRestricted();
        }

        public boolean isThreadRestricted(long threadId) {
            // An id that VmHelper.getThread maps to no thread gives false rather than an
            // exception.
            Thread thread = VmHelper.getThread(threadId);

            if (thread != null) {
                return isThreadRestricted(thread);
            }

            return false;
        }

        public boolean isThreadRestricted(Thread thread) {
            // A null thread is rejected with an explicit NullPointerException before the native
            // call is reached.
            if (thread == null) {
                throw new NullPointerException("Thread parameter is null.");
            }

            return VmNatives.isThreadRestricted(thread);
        }
    }

    public static int getSuspendPolicyIndex(SuspendPolicy suspendPolicy) {
        // SUSPEND_NONE maps to 0 and SUSPEND_ALL maps to 1. Any other policy throws
        // IllegalArgumentException and a null policy throws NullPointerException from the switch,
        // so in both cases no native attach call is made.
        switch (suspendPolicy) {
        case SUSPEND_NONE:
            return 0;
        case SUSPEND_ALL:
            return 1;
        default:
            throw new IllegalArgumentException("Invalid suspend policy " + suspendPolicy);
        }
    }

}
