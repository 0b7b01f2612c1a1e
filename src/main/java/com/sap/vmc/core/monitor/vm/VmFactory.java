package com.sap.vmc.core.monitor.vm;

import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;

/**
 * Provides access to the {@link Vm} handles of the running VMs and a factory to create VM handles
 * from encoded Strings. The work is done by a delegate implementation that is loaded by name.
 * 
 * @deprecated This class is deprecated. Please migrate to the new class
 *             {@link com.sap.jvm.monitor.vm.VmFactory}.
 */
@Deprecated
public class VmFactory {

	/**
	 * The delegate is named by a string so that this class does not link against the
	 * implementation at compile time. The $ marks a nested class.
	 */
	private static final String IMPLEMENTATION_CLASS = "com.sap.vmc.core.impl.sapjvm.monitor.vm.VmFactory$VmFactoryDelegateImpl";

	/**
	 * Delegate interface that isolates the implementation of the SAP JVM Management SDK specific
	 * part of this component.
	 */
	public static interface VmFactoryDelegate {
		public Vm[] getAllVms();
		public Vm decode(String encodedVmHandle);
	}

	static class Factory {
		static VmFactoryDelegate getInstance() {
			// Stays null when loading fails. Each failure is only logged and never rethrown.
			VmFactoryDelegate control = null;
			try {
				Class<?> clazz;
				clazz = Class.forName(IMPLEMENTATION_CLASS);
				// This needs an accessible no-argument constructor. A class that does not
				// implement VmFactoryDelegate throws ClassCastException, which is not caught here.
				control = (VmFactoryDelegate) clazz.newInstance();
			} catch (ClassNotFoundException ex) {
				Tracer tracer = TracerFactory
						.getTracer(VmFactory.class);
				tracer.error(
						"Cannot find the implementation class",
						ex);
			} catch (InstantiationException ex) {
				Tracer tracer = TracerFactory
						.getTracer(VmFactory.class);
				tracer.error(
						"Cannot instantiate the implementation class",
						ex);
			} catch (IllegalAccessException ex) {
				Tracer tracer = TracerFactory
						.getTracer(VmFactory.class);
				tracer
						.error(
								"Cannot access the implementation class",
								ex);
			}
			return control;
		}
	}

	/**
	 * Resolved once, during class initialization. If it is null, every call to getAllVms or decode
	 * throws NullPointerException.
	 */
	private static VmFactoryDelegate delegate = Factory.getInstance();

	/**
	 * Returns an array of Vm handles about the VMs that are currently running on this local host.
	 * 
	 * @return Array of Vm handles about all running VMs on this host
	 */
	public static Vm[] getAllVms() {
		return delegate.getAllVms();
	}

	/**
	 * Creates a Vm handle from a string representation.
	 * 
	 * @param encodedVmHandle The string representation of a Vm handle.
	 * @return The decoded Vm handle.
	 */
	public static Vm decode(String encodedVmHandle) {
		return delegate.decode(encodedVmHandle);
	}

}
