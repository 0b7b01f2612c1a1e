/*
 * A primitive wrapper; getValue returns the recorded byte.
 */
package com.sap.jvm.monitor.stacktrace;

/**
 * A byte value in an extended stack trace.
 */
@Deprecated
public interface ByteValue extends Value {
    byte getValue();
}
