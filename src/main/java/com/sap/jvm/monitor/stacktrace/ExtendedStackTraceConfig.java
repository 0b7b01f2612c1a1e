package com.sap.jvm.monitor.stacktrace;

/**
 * Tells the VM how to record extended stack traces of throwables of one class; the handler keeps
 * one per class name.
 */
@Deprecated
public interface ExtendedStackTraceConfig {
}
