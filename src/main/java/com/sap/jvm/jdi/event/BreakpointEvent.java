package com.sap.jvm.jdi.event;

/**
 * A breakpoint was hit.
 */
public interface BreakpointEvent extends LocatableEvent
{
}
