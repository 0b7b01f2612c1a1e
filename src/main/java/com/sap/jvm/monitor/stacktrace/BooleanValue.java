/*
 * A primitive wrapper; getValue returns the recorded boolean.
 */
package com.sap.jvm.monitor.stacktrace;

/**
 * A boolean value in an extended stack trace.
 */
@Deprecated
public interface BooleanValue extends Value {
    boolean getValue();
}
