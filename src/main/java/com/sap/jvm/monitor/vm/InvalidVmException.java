package com.sap.jvm.monitor.vm;

/**
 * The exception that is thrown if the referenced VM is no longer a valid VM.
 */
public final class InvalidVmException extends Exception {

    /** Default serial version UID. */
    private static final long serialVersionUID = -8695140580939836186L;

    /** Referenced VM. */
    private Vm vm;

    /**
     * Constructor.
     * 
     * @param vm
     *                referenced VM
     */
    public InvalidVmException(Vm vm) {
	// String concatenation writes a null vm as "null", so the message is built even without a
	// handle.
	this(vm, "Invalid VM handle: " + vm);
    }

    /**
     * Constructor.
     * 
     * @param vm
     *                referenced VM
     * @param message
     *                detail message
     */
    public InvalidVmException(Vm vm, String message) {
	super(message);
	// Stored as given and may be null. getVmHandle() then returns null.
	this.vm = vm;
    }

    /**
     * Constructor.
     * 
     * @param vm
     *                referenced VM
     * @param message
     *                detail message
     * @param cause
     *                cause
     */
    public InvalidVmException(Vm vm, String message, Throwable cause) {
	super(message, cause);
	this.vm = vm;
    }

    /**
     * Returns the referenced VM.
     * 
     * @return VM instance
     */
    public Vm getVmHandle() {
	return this.vm;
    }

}
