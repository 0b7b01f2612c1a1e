/*
 * getLength gives the whole length, which may exceed the number of stored values.
 */
package com.sap.jvm.monitor.stacktrace;

/**
 * A reference to an array; only the first {@link #getNrOfStoredValues()} elements may be stored.
 */
@Deprecated
public interface ArrayReference extends Reference {
    int getLength();
    int getNrOfStoredValues();
    Value getValue(int index);
}
