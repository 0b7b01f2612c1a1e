package com.sap.vmc.core.monitor.vm;

import com.sap.jvm.monitor.vm.SuspendPolicy;
import com.sap.jvm.util.ClassFilter;
import com.sap.jvm.util.ClassFilterParseException;

import java.util.List;

/**
 * Provides methods to manage the debugging of the current VM. A default debugger can be attached
 * to the running JVM, or a restricted debugger that only sees the threads it has access to. All
 * calls are delegated to {@link com.sap.jvm.monitor.vm.VmDebug}.
 * 
 * @deprecated This class is deprecated. Please migrate to the new class
 *             {@link com.sap.jvm.monitor.vm.VmDebug}.
 */
@Deprecated
public class VmDebug {

	/**
	 * Sets the default debug port range. This port range will be used for future default debugger
	 * attach requests.
	 * 
	 * @param range The port range that should be used for all default debugger attach requests
	 *            except when a specific port is defined.
	 */
	public static void setDefaultDebugPortRange(PortRange range) {
		// The legacy range is copied bound by bound into the new PortRange type, using values that
		// already passed this class's checks. A null range fails with NullPointerException before
		// the delegate is called.
		com.sap.jvm.monitor.vm.VmDebug.setDefaultDebugPortRange(new com.sap.jvm.monitor.vm.PortRange(range.getFromPort(),range.getToPort()));
	}

	/**
	 * Attaches a default debugger to the running JVM. The debugger will be started in the default
	 * debugger port range. On the client side the running debugger port needs to be determined via
	 * the debugger itself.
	 * <p>
	 * A default debugger is a debugger that can access all threads of the JVM.
	 * 
	 * @param suspendPolicy 1 maps to SUSPEND_ALL, any other value to SUSPEND_NONE.
	 * 
	 * @return The result of the underlying attach call.
	 * 
	 * @see Vm
	 */
	public static boolean attachDebugger(int suspendPolicy) {
		// Only the value 1 selects SUSPEND_ALL. 0, 2, negative values and every other number
		// become SUSPEND_NONE, so an unknown policy never raises an error. Every attach method
		// below repeats this same mapping.
		return com.sap.jvm.monitor.vm.VmDebug.attachDebugger( (suspendPolicy==1) ? SuspendPolicy.SUSPEND_ALL : SuspendPolicy.SUSPEND_NONE);
	}

	/**
	 * Attaches a default debugger to the running JVM. The debugger will be started on the specified
	 * port on the JVM side. On the client side the running debugger port needs to be determined via
	 * the debugger itself.
	 * <p>
	 * A default debugger is a debugger that can access all threads of the JVM.
	 * 
	 * @param port The port on which the debugger should be started.
	 * @param suspendPolicy 1 maps to SUSPEND_ALL, any other value to SUSPEND_NONE.
	 * 
	 * @return The result of the underlying attach call.
	 * 
	 * @see Vm
	 */
	public static boolean attachDebugger(int port, int suspendPolicy) {
		// The port goes straight through with no check here. Unlike PortRange, this path accepts
		// values <= 0.
		return com.sap.jvm.monitor.vm.VmDebug.attachDebugger(port ,(suspendPolicy==1) ? SuspendPolicy.SUSPEND_ALL : SuspendPolicy.SUSPEND_NONE);
	}

	/**
	 * Attaches a default debugger to the running JVM. The debugger will be started in the
	 * specified port range on the JVM side. On the client side the running debugger port needs to
	 * be determined via the debugger itself.
	 * <p>
	 * A default debugger is a debugger that can access all threads of the JVM.
	 * 
	 * @param range The debugger port range on which the debugger should be started.
	 * @param suspendPolicy 1 maps to SUSPEND_ALL, any other value to SUSPEND_NONE.
	 * 
	 * @return The result of the underlying attach call.
	 * 
	 * @see Vm
	 */
	public static boolean attachDebugger(PortRange range, int suspendPolicy) {
		// Same bound-by-bound conversion as setDefaultDebugPortRange; a null range throws
		// NullPointerException here.
		return com.sap.jvm.monitor.vm.VmDebug.attachDebugger(new com.sap.jvm.monitor.vm.PortRange(range.getFromPort(),range.getToPort()),(suspendPolicy==1) ? SuspendPolicy.SUSPEND_ALL : SuspendPolicy.SUSPEND_NONE);
	}

	/**
	 * Attaches a restricted debugger to the running JVM. The debugger will be started in the
	 * default debugger port range. On the client side the running debugger port needs to be
	 * determined via the debugger itself.
	 * <p>
	 * A restricted debugger is a debugger that can only access threads which are processing code of
	 * the packages provided at attach time.
	 * 
	 * @param suspendPolicy 1 maps to SUSPEND_ALL, any other value to SUSPEND_NONE.
	 * @param packageList A list of packages the debugger should have access to.
	 * 
	 * @return The result of the underlying attach call.
	 * 
	 * @see Vm
	 */
	public static boolean attachRestrictedDebugger(int suspendPolicy, List<String> packageList) {
		// The package list is forwarded unchanged. How an empty or null list is treated depends on
		// the delegate.
		return com.sap.jvm.monitor.vm.VmDebug.attachRestrictedDebugger((suspendPolicy==1) ? SuspendPolicy.SUSPEND_ALL : SuspendPolicy.SUSPEND_NONE,packageList);
	}

	/**
	 * Attaches a restricted debugger to the running JVM. The debugger will be started on the
	 * specified port on the JVM side. On the client side the running debugger port needs to be
	 * determined via the debugger itself.
	 * <p>
	 * A restricted debugger is a debugger that can only access threads which are processing code of
	 * the packages provided at attach time.
	 * 
	 * @param port The port on which the debugger should be started.
	 * @param suspendPolicy 1 maps to SUSPEND_ALL, any other value to SUSPEND_NONE.
	 * @param packageList A list of packages the debugger should have access to.
	 * 
	 * @return The result of the underlying attach call.
	 * 
	 * @see Vm
	 */
	public static boolean attachRestrictedDebugger(int port, int suspendPolicy, List<String> packageList) {
		return com.sap.jvm.monitor.vm.VmDebug.attachRestrictedDebugger(port,(suspendPolicy==1) ? SuspendPolicy.SUSPEND_ALL : SuspendPolicy.SUSPEND_NONE,packageList);
	}

	/**
	 * Attaches a restricted debugger to the running JVM. The debugger will be started in the
	 * specified port range on the JVM side. On the client side the running debugger port needs to
	 * be determined via the debugger itself.
	 * <p>
	 * A restricted debugger is a debugger that can only access threads which are processing code of
	 * the packages provided at attach time.
	 * 
	 * @param range The debugger port range on which the debugger should be started.
	 * @param suspendPolicy 1 maps to SUSPEND_ALL, any other value to SUSPEND_NONE.
	 * @param packageList A list of packages the debugger should have access to.
	 * 
	 * @return The result of the underlying attach call.
	 * 
	 * @see Vm
	 */
	public static boolean attachRestrictedDebugger(PortRange range, int suspendPolicy, List<String> packageList) {
		return com.sap.jvm.monitor.vm.VmDebug.attachRestrictedDebugger(new com.sap.jvm.monitor.vm.PortRange(range.getFromPort(),range.getToPort()),(suspendPolicy==1) ? SuspendPolicy.SUSPEND_ALL : SuspendPolicy.SUSPEND_NONE,packageList);
	}

	/**
	 * Attaches a restricted debugger to the running JVM. The debugger will be started in the
	 * default debugger port range. On the client side the running debugger port needs to be
	 * determined via the debugger itself.
	 * <p>
	 * A restricted debugger is a debugger that can only access threads which are processing code
	 * matched by the class filter.
	 * 
	 * @param suspendPolicy 1 maps to SUSPEND_ALL, any other value to SUSPEND_NONE.
	 * @param classFilter A filter for the packages of threads the restricted debugger is allowed to
	 *            access.
	 * 
	 * @return The result of the underlying attach call, or <tt>false</tt> if the class filter
	 *         cannot be parsed.
	 * 
	 * @see Vm
	 */
	public static boolean attachRestrictedDebugger(int suspendPolicy, String classFilter) {
		try {
			// The ClassFilter is built before the attach call, so a filter that cannot be parsed
			// means no attach is attempted. The resulting false looks the same as a false from a
			// failed attach.
			return com.sap.jvm.monitor.vm.VmDebug.attachRestrictedDebugger((suspendPolicy==1) ? SuspendPolicy.SUSPEND_ALL : SuspendPolicy.SUSPEND_NONE,new ClassFilter(classFilter));
		} catch (ClassFilterParseException e) {
			return false;
		}
	}

	/**
	 * Attaches a restricted debugger to the running JVM. The debugger will be started on the
	 * specified port on the JVM side. On the client side the running debugger port needs to be
	 * determined via the debugger itself.
	 * <p>
	 * A restricted debugger is a debugger that can only access threads which are processing code
	 * matched by the class filter.
	 * 
	 * @param port The port on which the debugger should be started.
	 * @param suspendPolicy 1 maps to SUSPEND_ALL, any other value to SUSPEND_NONE.
	 * @param classFilter A filter for the packages of threads the restricted debugger is allowed to
	 *            access.
	 * 
	 * @return The result of the underlying attach call, or <tt>false</tt> if the class filter
	 *         cannot be parsed.
	 * 
	 * @see Vm
	 */
	public static boolean attachRestrictedDebugger(int port, int suspendPolicy, String classFilter) {
		try {
			// As above, a parse failure returns false and leaves the debugger state unchanged.
			return com.sap.jvm.monitor.vm.VmDebug.attachRestrictedDebugger(port,(suspendPolicy==1) ? SuspendPolicy.SUSPEND_ALL : SuspendPolicy.SUSPEND_NONE,new ClassFilter(classFilter));
		} catch (ClassFilterParseException e) {
			return false;
		}
	}
	
	/**
	 * Attaches a restricted debugger to the running JVM. The debugger will be started in the
	 * specified port range on the JVM side. On the client side the running debugger port needs to
	 * be determined via the debugger itself.
	 * <p>
	 * A restricted debugger is a debugger that can only access threads which are processing code
	 * matched by the class filter.
	 * 
	 * @param range The debugger port range on which the debugger should be started.
	 * @param suspendPolicy 1 maps to SUSPEND_ALL, any other value to SUSPEND_NONE.
	 * @param classFilter A filter for the packages of threads the restricted debugger is allowed to
	 *            access.
	 * 
	 * @return The result of the underlying attach call, or <tt>false</tt> if the class filter
	 *         cannot be parsed.
	 * 
	 * @see Vm
	 */
	public static boolean attachRestrictedDebugger(PortRange range, int suspendPolicy, String classFilter) {
		try {
			// Only ClassFilterParseException is caught. A null range still throws
			// NullPointerException before the filter is parsed.
			return com.sap.jvm.monitor.vm.VmDebug.attachRestrictedDebugger(new com.sap.jvm.monitor.vm.PortRange(range.getFromPort(),range.getToPort()),(suspendPolicy==1) ? SuspendPolicy.SUSPEND_ALL : SuspendPolicy.SUSPEND_NONE,new ClassFilter(classFilter));
		} catch (ClassFilterParseException e) {
			return false;
		}
	}

	
	/**
	 * Detaches a debugger from the VM it is attached to.
	 * 
	 * @return The result of the underlying detach call.
	 * 
	 * @see Vm
	 */
	public static boolean detachDebugger() {
		// No port or handle is passed; the call acts on whatever debugger is currently attached.
		return com.sap.jvm.monitor.vm.VmDebug.detachDebugger();
	}
	

	/**
	 * Adds the calling thread to the threads of a restricted debugger, so that the restricted
	 * debugger can access this thread independent of the thread's packages.
	 * 
	 * @return The result of the underlying call.
	 * 
	 * @see #attachDebugger(int)
	 * @see #attachRestrictedDebugger(int, List)
	 * @see #detachDebugger()
	 * @see #removeRestrictedDebugThread()
	 */
	public static boolean addRestrictedDebugThread() {
		// This acts on the calling thread, so it must run on the thread that should become visible
		// to the restricted debugger.
		return com.sap.jvm.monitor.vm.VmDebug.addRestrictedDebugThread();
	}
	
	/**
	 * Removes the calling thread from the threads of the corresponding restricted debugger.
	 * 
	 * @return The result of the underlying call.
	 * 
	 * @see #attachDebugger(int)
	 * @see #attachRestrictedDebugger(int, List)
	 * @see #detachDebugger()
	 * @see #addRestrictedDebugThread()
	 */
	public static boolean removeRestrictedDebugThread() {
		// Like addRestrictedDebugThread, this affects only the calling thread.
		return com.sap.jvm.monitor.vm.VmDebug.removeRestrictedDebugThread();
	}
		
}
