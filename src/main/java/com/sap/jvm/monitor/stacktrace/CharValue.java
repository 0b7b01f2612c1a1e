/*
 * A primitive wrapper; getValue returns the recorded char.
 */
package com.sap.jvm.monitor.stacktrace;

/**
 * A char value in an extended stack trace.
 */
@Deprecated
public interface CharValue extends Value {
    char getValue();
}
