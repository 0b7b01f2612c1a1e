/*
 * Fields are read by position; getName and getValue take the same position.
 */
package com.sap.jvm.monitor.stacktrace;

/**
 * A reference to a (non-array) object and the values of its fields.
 */
@Deprecated
public interface ObjectReference extends Reference {
    int getNrOfFields();
    String getName(int pos);
    Value getValue(int pos);
}
