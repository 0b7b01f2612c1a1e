package com.sap.jvm.monitor.stacktrace;

/**
 * Tells the VM how to record extended stack traces of throwables of one class.
 */
@Deprecated
public interface ExtendedStackTraceConfig {
    /** @return the name of the class this configuration is for */
    String getClassName();
}
