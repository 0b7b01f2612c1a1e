/*
 * A primitive wrapper; getValue returns the recorded long.
 */
package com.sap.jvm.monitor.stacktrace;

/**
 * A long value in an extended stack trace.
 */
@Deprecated
public interface LongValue extends Value {
    long getValue();
}
