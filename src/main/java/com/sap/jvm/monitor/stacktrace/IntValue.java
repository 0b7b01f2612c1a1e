/*
 * A primitive wrapper; getValue returns the recorded int.
 */
package com.sap.jvm.monitor.stacktrace;

/**
 * A int value in an extended stack trace.
 */
@Deprecated
public interface IntValue extends Value {
    int getValue();
}
