/*
 * Implements the debug delegate by forwarding attach, detach and thread-restriction requests to
 * the VM's natives. Every attach variant first checks the suspend policy with checkSuspendPolicy,
 * which VmImpl.startDebug also uses, and then passes a port range. Setting the default debug port
 * range goes through the VmImpl of the current VM.
 */
package com.sap.vmc.core.impl.sapjvm.monitor.vm;

import com.sap.jvm.impl.monitor.vm.natives.VmNatives;
import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;
import com.sap.vmc.core.monitor.vm.InvalidVmException;
import com.sap.vmc.core.monitor.vm.PortRange;

/**
 * Controls the debugging feature of a Vm.
 */
@Deprecated
public class VmDebug extends com.sap.vmc.core.monitor.vm.VmDebug {
	
	@Deprecated
	public static final class VmDebugDelegateImpl implements VmDebugDelegate {

		@Override
		public boolean attachDebugger(int port, int suspendPolicy) {
			checkSuspendPolicy(suspendPolicy);
			// A single port is sent as both ends of the range, so port 8000 becomes the range
			// 8000..8000.
			return VmNatives.attachDebugger0(port, port, suspendPolicy);
		}

		@Override
		public boolean attachDebugger(int suspendPolicy) {
			checkSuspendPolicy(suspendPolicy);
			// No port is given here, so -1 is passed for both range ends.
			return VmNatives.attachDebugger0(-1, -1, suspendPolicy);
		}

		@Override
		public boolean attachDebugger(PortRange debugPortRange, int suspendPolicy) {
			checkSuspendPolicy(suspendPolicy);
			return VmNatives.attachDebugger0(debugPortRange.getFromPort(), debugPortRange.getToPort(), suspendPolicy);
		}

		@Override
		public boolean attachRestrictedDebugger(int suspendPolicy, String classFilter) {
			checkSuspendPolicy(suspendPolicy);
			return VmNatives.attachRestrictedDebugger0(-1, -1, suspendPolicy, classFilter);
		}

		@Override
		public boolean attachRestrictedDebugger(int port, int suspendPolicy, String classFilter) {
			checkSuspendPolicy(suspendPolicy);
			return VmNatives.attachRestrictedDebugger0(port, port, suspendPolicy, classFilter);
		}

		@Override
		public boolean attachRestrictedDebugger(PortRange debugPortRange, int suspendPolicy, String classFilter) {
			checkSuspendPolicy(suspendPolicy);
			return VmNatives.attachRestrictedDebugger0(debugPortRange.getFromPort(), debugPortRange.getToPort(), suspendPolicy, classFilter);
		}

		@Override
		public boolean detachDebugger() {
			return VmNatives.detachDebugger0();
		}

		@Override
		public boolean addRestrictedDebugThread() {
			// Returns false and changes nothing when the native restricted flag is clear;
			// otherwise it clears the flag and reports true.
			if (!VmNatives.isThreadRestricted0()) {
				return false;
			}
			VmNatives.clearThreadRestricted0();
			return true;
		}

		@Override
		public boolean removeRestrictedDebugThread() {
			// The reverse of addRestrictedDebugThread: the flag is set only when it is currently
			// clear.
			if (VmNatives.isThreadRestricted0()) {
				return false;
			}
			VmNatives.setThreadRestricted0();
			return true;
		}

		@Override
		public void setDefaultDebugPortRange(PortRange portRange) {
			try {
				VmFactory.getCurrentVm().setDefaultDebugPortRange(portRange);
			} catch (InvalidVmException invalidVmException) {
				Tracer tracer = TracerFactory.getTracer(VmDebug.class);
				tracer.error("Unexpected exception during setting the default port range.", invalidVmException);
			}
		}
	}

	/**
	 * Only policies 0 and 1 pass; any other value, such as 2, throws IllegalArgumentException
	 * before any native call.
	 */
	static void checkSuspendPolicy(int policy) {
		switch (policy) {
			case 0 :
			case 1 :
				break;
			default :
				throw new IllegalArgumentException("Unknown suspend policy '" + policy + "'");
		}
	}
}
