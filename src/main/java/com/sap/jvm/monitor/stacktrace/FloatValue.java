/*
 * A primitive wrapper; getValue returns the recorded float.
 */
package com.sap.jvm.monitor.stacktrace;

/**
 * A float value in an extended stack trace.
 */
@Deprecated
public interface FloatValue extends Value {
    float getValue();
}
