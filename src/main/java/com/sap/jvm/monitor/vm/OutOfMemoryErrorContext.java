/*
 * The allocation goal is a long; the reason is one of the OutOfMemoryErrorReason constants.
 */
package com.sap.jvm.monitor.vm;

/**
 * Context of an OutOfMemoryError: the allocation that failed and why.
 */
public interface OutOfMemoryErrorContext extends ErrorContext {
    long getAllocationGoal();
    OutOfMemoryErrorReason getReason();
}
