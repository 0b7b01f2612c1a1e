package com.sap.jvm.debugging.controller.packets.breakpoints;

/**
 * A breakpoint on method exit.
 */
public interface MethodExitBreakpointSpecification extends
        MethodBreakpointSpecification {
}
