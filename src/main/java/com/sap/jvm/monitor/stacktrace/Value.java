package com.sap.jvm.monitor.stacktrace;

/**
 * A value in an extended stack trace: a local variable, a field or an array element.
 */
@Deprecated
public interface Value {
}
