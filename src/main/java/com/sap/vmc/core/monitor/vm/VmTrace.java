package com.sap.vmc.core.monitor.vm;

import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;

/**
 * Provides static access to the trace level and the trace flags set, and also provides a method to
 * output a stack dump to the SAP Trace.
 * 
 * @deprecated This class is deprecated. Please migrate to the new class
 *             {@link com.sap.jvm.monitor.vm.VmTrace}.
 */
@Deprecated
public class VmTrace {

	/**
	 * The $ names a nested class inside the implementation class, which is resolved by name at
	 * runtime.
	 */
	private static final String IMPLEMENTATION_CLASS = "com.sap.vmc.core.impl.sapjvm.monitor.vm.VmTrace$VmTraceDelegateImpl";

	/**
	 * This delegate interface isolates the implementation of the SAP specific part of this monitor
	 * component.
	 */
	public interface VmTraceDelegate {
		int getSAPTraceLevel();

		void setTraceFlags(VmTraceFlagsSet flagsSet);

		void printStackDump();

		String getStackDumpAsString();

		/**
		 * Method to set single trace flag
		 * 
		 * @param flag The flag
		 */
		void setTraceFlag(int flag);

		/**
		 * Method to clear single trace flag
		 * 
		 * @param flag The flag
		 */
		void clearTraceFlag(int flag);
	}

	static class Factory {
		static VmTraceDelegate getInstance() {
			try {
				Class<?> clazz = Class.forName(IMPLEMENTATION_CLASS);
				// A class that does not implement VmTraceDelegate causes a ClassCastException,
				// which is not among the caught exceptions.
				return (VmTraceDelegate) clazz.newInstance();
			} catch (ClassNotFoundException ex) {
				Tracer tracer = TracerFactory.getTracer(VmTrace.class);
				tracer.error("Cannot find the implementation class", ex);
			} catch (InstantiationException ex) {
				Tracer tracer = TracerFactory.getTracer(VmTrace.class);
				tracer.error("Cannot instantiate the implementation class", ex);
			} catch (IllegalAccessException ex) {
				Tracer tracer = TracerFactory.getTracer(VmTrace.class);
				tracer.error("Cannot access the implementation class", ex);
			}
			// Reached only after one of the three caught failures has been logged.
			return null;
		}
	}

	/**
	 * Set once, during class initialization. If it is null, every VmTrace method throws
	 * NullPointerException.
	 */
	private static VmTraceDelegate delegate = Factory.getInstance();

	/**
	 * Returns the current SAP JVM trace level.
	 * 
	 * @return The trace level set in the jvm for the current virtual machine.
	 */
	public static int getSAPTraceLevel() {
		return delegate.getSAPTraceLevel();
	}

	/**
	 * Sets a new trace flags set.
	 * 
	 * @param flagset The traceflagsset to be set.
	 * 
	 * @see VmTrace#setTraceFlag(int)
	 * @see VmTrace#clearTraceFlag(int)
	 */
	public static void setTraceFlags(VmTraceFlagsSet flagset) {
		delegate.setTraceFlags(flagset);
	}

	/**
	 * Method to set a single trace flag.
	 * 
	 * @param flag Identifier of the flag.
	 */
	public static void setTraceFlag(int flag) {
		// The flag id is passed through without any range check. setTraceFlag and clearTraceFlag
		// change one flag each, while setTraceFlags hands over a whole VmTraceFlagsSet.
		delegate.setTraceFlag(flag);
	}

	/**
	 * Method to clear a single trace flag.
	 * 
	 * @param flag Identifier of the flag.
	 */
	public static void clearTraceFlag(int flag) {
		delegate.clearTraceFlag(flag);
	}

	/**
	 * Causes an output of a stack and thread dump to the SAP Trace to take place.
	 */
	public static void printStackDump() {
		// Output goes to the trace and nothing is returned; use getStackDumpAsString to get the
		// text.
		delegate.printStackDump();
	}

	/**
	 * Returns a stackdump of all threads.
	 * 
	 * @return The stackdump of all threads.
	 */
	public static String getStackDumpAsString() {
		return delegate.getStackDumpAsString();
	}

}
