package com.sap.jvm.debugging.controller.packets.breakpoints;

import com.sap.jvm.debugging.presentation.BreakpointSpecification;

/**
 * Represents an exception breakpoint.
 */
public interface ExceptionBreakpointSpecification extends BreakpointSpecification {

    /**
     * Indicates whether or not caught exceptions are monitored.
     *
     * @return <code>true</code> if caught exception notifications are enabled
     *         for this breakpoint
     */
    public boolean isNotifyOnCaught();

    /**
     * Sets whether this exception breakpoint notifies when this exception is caught
     *
     * @param notifyOnCaught
     *            <code>true</code> to notify on caught exceptions,
     *            <code>false</code> otherwise
     * @return the updated instance, not <code>null</code>
     */
    public ExceptionBreakpointSpecification setNotifyOnCaught(boolean notifyOnCaught);

    /**
     * Indicates whether or not uncaught exceptions are monitored.
     *
     * @return <code>true</code> if uncaught exception notifications are enabled
     *         for this breakpoint
     */
    public boolean isNotifyOnUncaught();

    /**
     * Sets whether this exception breakpoint notifies when this exception is uncaught
     *
     * @param notifyOnUncaught
     *            <code>true</code> to notify on uncaught exceptions,
     *            <code>false</code> otherwise
     * @return the updated instance, not <code>null</code>
     */
    public ExceptionBreakpointSpecification setNotifyOnUncaught(boolean notifyOnUncaught);

    /**
     * Indicates whether a breakpoint shall be set on subclasses of the exception
     * having the breakpoint's exception type.
     *
     * @return <code>true</code> if exception subclasses should be monitored.
     */
    public boolean isNotifyOnSubtypes();

    /**
     * Sets whether this exception breakpoint notifies on subtypes of this exception
     *
     * @param notifyOnSubtypes
     *            <code>true</code> to notify on exception subtypes,
     *            <code>false</code> otherwise
     * @return the updated instance, not <code>null</code>
     */
    public ExceptionBreakpointSpecification setNotifyOnSubtypes(boolean notifyOnSubtypes);

    /**
     * Returns the full qualified name of the type of the exception.
     *
     * @return the full qualified name of the type of the exception.
     */
    public String getExceptionName();

}
