package com.sap.vmc.core.monitor.vm;

import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;
import com.sap.vmc.core.monitor.profiling.VmProfilingInfo;

/**
 * The static methods provide a fast access to the VM information without accessing a Vm
 * instance. The class will always return values for the JVM <b>where it</b> is executed and only
 * for that JVM in which it is executed.
 * 
 * Accessing VmInfo for another foreign JVM is not possible!
 * 
 * @deprecated This class is deprecated. Please migrate to the new class
 *             {@link com.sap.jvm.monitor.vm.VmInfo}.
 */
@Deprecated
public class VmInfo {

	/**
	 * The $ names a nested class inside the implementation class, which is loaded by name at
	 * runtime.
	 */
	private static final String IMPLEMENTATION_CLASS = "com.sap.vmc.core.impl.sapjvm.monitor.vm.VmInfo$VmInfoDelegateImpl";

	/**
	 * Delegate interface that isolates the implementation of the SAP JVM Management SDK specific
	 * part of this component.
	 */
	@Deprecated
	public static interface VmInfoDelegate {
		ExtendedVmSnapshot getSnapshot();

		VmMemoryInfo getMemoryInfo();

		VmTimeInfo getTimeInfo();

		VmStateInfo getStateInfo();

		VmDebugInfo getDebugInfo();

		VmProfilingInfo getProfilingInfo();

		int[] getAllThreadIds();

		ThreadSnapshot[] getAllThreadSnapshot();

		ThreadSnapshot getThreadSnapshot(Thread t);

		ThreadSnapshot getThreadSnapshot(int threadId);

		ThreadTimeInfo getThreadTimeInfo(Thread t);

		ThreadTimeInfo getThreadTimeInfo(int threadId);

		ThreadMemoryInfo getThreadMemoryInfo(Thread t);

		ThreadMemoryInfo getThreadMemoryInfo(int threadId);

		ThreadIOInfo getThreadIOInfo(Thread t);

		ThreadIOInfo getThreadIOInfo(int threadId);

		ThreadStateInfo getThreadStateInfo(Thread t);

		ThreadStateInfo getThreadStateInfo(int threadId);

		ThreadAppInfo getThreadAppInfo(Thread t);

		ThreadAppInfo getThreadAppInfo(int threadId);

		VmJITInfo getJITInfo();

		MonitorInfo[] getMonitorInfo();

		void setProgramName(String name);

		void setClient(String name);

		void setUser(String name);

		void setSessionId(String name);

		void setRequestId(String name);

		void setApplicationName(String name);

		void setComponentName(String name);

		void setThreadTag(short tag);

	}

	@Deprecated
	static class Factory {
		/**
		 * Returns null on any of the three caught failures after logging it. Other exceptions,
		 * e.g. ClassCastException, escape from class initialization.
		 */
		static VmInfoDelegate getInstance() {
			try {
				Class<?> clazz = Class.forName(IMPLEMENTATION_CLASS);
				return (VmInfoDelegate) clazz.newInstance();
			} catch (ClassNotFoundException ex) {
				Tracer tracer = TracerFactory.getTracer(VmInfo.class);
				tracer.error("Cannot find the implementation class", ex);
			} catch (InstantiationException ex) {
				Tracer tracer = TracerFactory.getTracer(VmInfo.class);
				tracer.error("Cannot instantiate the implementation class", ex);
			} catch (IllegalAccessException ex) {
				Tracer tracer = TracerFactory.getTracer(VmInfo.class);
				tracer.error("Cannot access the implementation class", ex);
			}
			return null;
		}
	}

	/**
	 * Loaded once, when VmInfo is initialized. If it is null, every method that uses the delegate
	 * throws NullPointerException; only encode and setLastUsedTime still work.
	 */
	private static VmInfoDelegate delegate = Factory.getInstance();

	/**
	 * Returns the encoded string form of the handle of the current virtual machine.
	 * 
	 * @return string representation of the current VM
	 * 
	 * @see com.sap.jvm.monitor.vm.VmFactory#getCurrentVm()
	 */
	public static String encode() {
		// This bypasses the delegate and asks the new VmFactory directly, so it does not depend on
		// the delegate having loaded.
		return com.sap.jvm.monitor.vm.VmFactory.getCurrentVm().encode();
	}

	/**
	 * This methods returns a snapshot of the current running JVM.
	 * 
	 * @return The VmSnapshot of the current VM.
	 */
	public static ExtendedVmSnapshot getVmSnapshot() {
		// The public name differs from the delegate method: getVmSnapshot forwards to getSnapshot.
		return delegate.getSnapshot();
	}

	/**
	 * This method provides the information about the memory the JVM consumes.
	 * 
	 * @return The VmMemoryInfo of the current VM.
	 */
	public static VmMemoryInfo getMemoryInfo() {
		return delegate.getMemoryInfo();
	}

	/**
	 * This method provides the information about the VM start and uptime if it is available.
	 * 
	 * @return The VmTimeInfo of the current VM.
	 */
	public static VmTimeInfo getTimeInfo() {
		return delegate.getTimeInfo();
	}

	/**
	 * This method returns state information about the VM.
	 * 
	 * @return The VmStateInfo of the current VM.
	 */
	public static VmStateInfo getStateInfo() {
		return delegate.getStateInfo();
	}

	/**
	 * This method provides debugging information on whether a debugger is attached or not.
	 * 
	 * @return The VmDebugInfo of the current VM.
	 */
	public static VmDebugInfo getDebugInfo() {
		return delegate.getDebugInfo();
	}

	/**
	 * This method provides general information about the profiling capabilities of the JVM.
	 * 
	 * @return The VmProfilingInfo of the current VM.
	 */
	public static VmProfilingInfo getProfilingInfo() {
		return delegate.getProfilingInfo();
	}

	/**
	 * This method returns the IDs of all running threads in the current JVM.
	 * 
	 * @return An Array of all threadIDs available.
	 * @see ThreadSnapshot
	 */
	public static int[] getAllThreadIds() {
		// Thread ids are int here. The int-id overloads below take these values, and the Thread
		// overloads are a separate lookup path.
		return delegate.getAllThreadIds();
	}

	/**
	 * This method returns ThreadSnapshots of all running threads in the current JVM.
	 * 
	 * @return Array of the thread snapshots.
	 * @see VmInfo#getAllThreadIds()
	 */
	public static ThreadSnapshot[] getAllThreadSnapshot() {
		return delegate.getAllThreadSnapshot();
	}

	/**
	 * This method returns an Snapshot of the specified thread.
	 * 
	 * @param t The Java thread object.
	 * @return The Snapshot of that thread.
	 */
	public static ThreadSnapshot getThreadSnapshot(Thread t) {
		// The thread reference is forwarded unchanged; a null thread is handled, or not, by the
		// delegate.
		return delegate.getThreadSnapshot(t);
	}

	/**
	 * This method returns an Snapshot of the specified thread.
	 * 
	 * @param threadId The thread id.
	 * @return The Snapshot of that thread.
	 */
	public static ThreadSnapshot getThreadSnapshot(int threadId) {
		return delegate.getThreadSnapshot(threadId);
	}

	/**
	 * This method provides an snapshot of the timing information about the specified thread.
	 * 
	 * @param t The Java thread object.
	 * @return The thread time information.
	 */
	public static ThreadTimeInfo getThreadTimeInfo(Thread t) {
		return delegate.getThreadTimeInfo(t);
	}

	/**
	 * This method provides an snapshot of the timing information about the specified thread.
	 * 
	 * @param threadId The thread id.
	 * @return The thread time information.
	 */
	public static ThreadTimeInfo getThreadTimeInfo(int threadId) {
		return delegate.getThreadTimeInfo(threadId);
	}

	/**
	 * This method provides a snapshot of the memory information about the specified thread.
	 * 
	 * @param t The Java thread object.
	 * @return The thread memory information.
	 */
	public static ThreadMemoryInfo getThreadMemoryInfo(Thread t) {
		return delegate.getThreadMemoryInfo(t);
	}

	/**
	 * This method provides a snapshot of the memory information about the specified thread.
	 * 
	 * @param threadId The thread id.
	 * @return The thread memory information.
	 */
	public static ThreadMemoryInfo getThreadMemoryInfo(int threadId) {
		return delegate.getThreadMemoryInfo(threadId);
	}

	/**
	 * Provides IO information on the specified thread.
	 * 
	 * @param t The Java thread object.
	 * @return The thread IO information.
	 */
	public static ThreadIOInfo getThreadIOInfo(Thread t) {
		return delegate.getThreadIOInfo(t);
	}

	/**
	 * Provides IO information on the specified thread.
	 * 
	 * @param threadId The thread id.
	 * @return The thread IO information.
	 */
	public static ThreadIOInfo getThreadIOInfo(int threadId) {
		return delegate.getThreadIOInfo(threadId);
	}

	/**
	 * Provides state information on the specified thread.
	 * 
	 * @param t The Java thread object.
	 * @return The thread state information.
	 */
	public static ThreadStateInfo getThreadStateInfo(Thread t) {
		return delegate.getThreadStateInfo(t);
	}

	/**
	 * Provides state information on the specified thread.
	 * 
	 * @param threadId The thread id.
	 * @return The thread state information.
	 */
	public static ThreadStateInfo getThreadStateInfo(int threadId) {
		return delegate.getThreadStateInfo(threadId);
	}

	/**
	 * Provides information about the Application Object of a thread if specified.
	 * 
	 * @param t The Java thread object.
	 * @return The application information about the thread, if existing.
	 */
	public static ThreadAppInfo getThreadAppInfo(Thread t) {
		return delegate.getThreadAppInfo(t);
	}

	/**
	 * Provides information about the Application Object of a thread if specified.
	 * 
	 * @param threadId The thread id.
	 * @return The application information about the thread, if existing.
	 */
	public static ThreadAppInfo getThreadAppInfo(int threadId) {
		return delegate.getThreadAppInfo(threadId);
	}

	/**
	 * This method queries all active Monitors.
	 * 
	 * @return An Array of all Monitors available.
	 * @see MonitorInfo
	 */
	public static MonitorInfo[] getMonitorInfo() {
		// Covers the whole VM rather than one thread, so it has no Thread or id overload.
		return delegate.getMonitorInfo();
	}

	/**
	 * Sets the name of the program that is currently executing in this thread. A typical example
	 * would be: "HTTP:/display.do" for a thread from a servlet container.
	 * 
	 * @param name Name of the program that is currently running.
	 * 
	 * @see Thread#currentThread()
	 * @see #getAllThreadSnapshot()
	 */
	public static void setProgramName(String name) {
		// Like the other setters below, this forwards the value unchanged, with no null or length
		// check here.
		delegate.setProgramName(name);
	}

	/**
	 * The argument is discarded and the delegate is never called, so this has no effect even when
	 * the delegate is present.
	 */
	@Deprecated
	public static void setLastUsedTime(long time) {
		// intentionally does nothing
	}

	/**
	 * Sets the client info of the thread. An example might be "911".
	 * 
	 * @param name The client info of the calling thread.
	 * 
	 * @see Thread#currentThread()
	 * @see #getAllThreadSnapshot()
	 */
	public static void setClient(String name) {
		delegate.setClient(name);
	}

	/**
	 * Sets the user info of the thread. An example might be "user01" for a user in a servlet
	 * container.
	 * 
	 * @param name The user info of the calling thread.
	 * 
	 * @see Thread#currentThread()
	 * @see #getAllThreadSnapshot()
	 */
	public static void setUser(String name) {
		delegate.setUser(name);
	}

	/**
	 * Sets the session info of the thread.
	 * 
	 * @param name A session info.
	 * 
	 * @see Thread#currentThread()
	 * @see #getAllThreadSnapshot()
	 */
	public static void setSessionId(String name) {
		delegate.setSessionId(name);
	}

	/**
	 * Sets an id to trace the request over VM Boundaries. This method is used in combination with
	 * the following calls:
	 * <ul>
	 * <li>{@link #setProgramName(String)}</li>
	 * <li>{@link #setUser(String)}</li>
	 * <li>{@link #setSessionId(String)}</li>
	 * </ul>
	 * 
	 * @param name The user defined identity for the request, which might be any string and
	 *            preferable an UUID or some other technical ID.
	 */
	public static void setRequestId(String name) {
		// Nothing here links the request id to the program, user or session values. Each setter is
		// an independent call, and no order is enforced.
		delegate.setRequestId(name);
	}

	/**
	 * Sets the application name of the thread.
	 * 
	 * @param name The identifier for the application name.
	 * 
	 * @see #setProgramName(String)
	 * @see #setComponentName(String)
	 */
	public static void setApplicationName(String name) {
		delegate.setApplicationName(name);
	}

	/**
	 * Sets the application component name of the thread.
	 * 
	 * @param name The identifier for the application component name.
	 * 
	 * @see #setProgramName(String)
	 * @see #setApplicationName(String)
	 */
	public static void setComponentName(String name) {
		delegate.setComponentName(name);
	}

	/**
	 * Sets the thread tag id of the thread.
	 * 
	 * @param tag The value of the thread tag.
	 */
	public static void setThreadTag(short tag) {
		// The full short range, negative values included, is passed on without checking.
		delegate.setThreadTag(tag);
	}

	/**
	 * This method returns the information about the JIT and its capabilities.
	 * 
	 * @return The JIT information.
	 */
	public static VmJITInfo getJITInfo() {
		return delegate.getJITInfo();
	}
}
