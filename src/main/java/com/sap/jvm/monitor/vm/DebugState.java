/*
 * Every constant carries the STATE_ prefix, which getDescription relies on; it derives display
 * text from the constant's name, so renaming a constant changes what users see.
 */
package com.sap.jvm.monitor.vm;

/**
 * Debugging state of a virtual machine, as reported by {@link VmDebugInfo#getDebugState()}.
 */
public enum DebugState {
    /** The debug state is unknown. */
    STATE_UNKNOWN,
    /** Debugging has not been requested. */
    STATE_NOT_ACTIVE,
    /** Debugging has been requested for the virtual machine. */
    STATE_REQUESTED,
    /** The debugging agent is starting. */
    STATE_STARTING,
    /** The virtual machine is in debugging mode and waits for a debugger to attach. */
    STATE_WAIT_FOR_DEBUGGER,
    /** A debugger is attached. */
    STATE_DEBUGGER_ATTACHED,
    /** Debugging is being stopped. */
    STATE_STOPPING;

    /**
     * Returns the state as shown to users, e.g. "wait for debugger" for STATE_WAIT_FOR_DEBUGGER.
     */
    public String getDescription() {
        // Strips the STATE_ prefix, lower-cases and turns underscores into spaces:
        // STATE_DEBUGGER_ATTACHED becomes debugger attached.
        return name().substring("STATE_".length()).toLowerCase().replace('_', ' ');
    }
}
