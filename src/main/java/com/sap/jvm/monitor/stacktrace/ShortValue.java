/*
 * A primitive wrapper; getValue returns the recorded short.
 */
package com.sap.jvm.monitor.stacktrace;

/**
 * A short value in an extended stack trace.
 */
@Deprecated
public interface ShortValue extends Value {
    short getValue();
}
