/*
 * A primitive wrapper; getValue returns the recorded double.
 */
package com.sap.jvm.monitor.stacktrace;

/**
 * A double value in an extended stack trace.
 */
@Deprecated
public interface DoubleValue extends Value {
    double getValue();
}
