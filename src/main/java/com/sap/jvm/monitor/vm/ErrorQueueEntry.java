/*
 * Pairs a Throwable with an ErrorContext, such as an OutOfMemoryErrorContext.
 */
package com.sap.jvm.monitor.vm;

/**
 * An error taken from the VM's error queue, with its context if there is one.
 */
public interface ErrorQueueEntry {
    Throwable getError();
    ErrorContext getContext();
}
