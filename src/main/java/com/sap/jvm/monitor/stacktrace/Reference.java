/*
 * Adds to a value the referenced object's type, address and read-only flag.
 */
package com.sap.jvm.monitor.stacktrace;

/**
 * A reference to an object recorded in an extended stack trace.
 */
@Deprecated
public interface Reference extends Value {
    Type getType();
    long getAddress();
    boolean isReadOnly();
}
