package com.sap.vmc.core.monitor.vm;

/**
 * An InvalidVmException is thrown to indicate that the provided Vm handle is invalid.
 * <p>
 * This exception type is derived from {@link Exception}
 * 
 * @deprecated This class is deprecated. Please migrate to the new class
 *             {@link com.sap.jvm.monitor.vm.InvalidVmException}.
 */
@Deprecated
public class InvalidVmException extends Exception {

	private static final long serialVersionUID = 8870236821434305611L;
	private Vm vm;

	/**
	 * Creates a new {@link InvalidVmException} for the specified {@link Vm} handle. An automatic
	 * message about the invalid {@link Vm} handle will be generated.
	 * 
	 * @param vm The {@link Vm} handle that is invalid.
	 */
	public InvalidVmException(Vm vm) {
		// String concatenation accepts null, so a null handle gives the message "Invalid VM
		// handle: null" instead of failing.
		this(vm, "Invalid VM handle: " + vm);
	}

	/**
	 * Creates a new {@link InvalidVmException} for the specified {@link Vm} handle with a
	 * user-defined message.
	 * 
	 * @param vm The {@link Vm} handle that is invalid.
	 * @param msg The accompanying error message that describes the cause of the error.
	 */
	public InvalidVmException(Vm vm, String msg) {
		super(msg);
		// The handle is stored as passed, null included, and getVmHandle returns that same
		// reference.
		this.vm = vm;
	}

	/**
	 * Returns the {@link Vm} handle that is invalid.
	 * 
	 * @return The {@link Vm} handle that is invalid.
	 */
	public Vm getVmHandle() {
		return this.vm;
	}

}
