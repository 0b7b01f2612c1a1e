package com.sap.jvm.monitor.vm;

/**
 * Context information the VM passes along with an error in the error queue.
 */
public interface ErrorContext {
}
