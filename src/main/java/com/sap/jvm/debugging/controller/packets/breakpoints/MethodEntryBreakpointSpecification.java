package com.sap.jvm.debugging.controller.packets.breakpoints;

/**
 * A breakpoint on method entry.
 */
public interface MethodEntryBreakpointSpecification extends
        MethodBreakpointSpecification {
}
