/*
 * Instance fields give names only, while static fields give names and values; each list is read by
 * position.
 */
package com.sap.jvm.monitor.stacktrace;

/**
 * A (non-array) class with the names of its fields and its static fields' values.
 */
@Deprecated
public interface ObjectType extends Type {
    int getNrOfFields();
    String getName(int pos);
    int getNrOfStaticFields();
    String getStaticName(int pos);
    Value getStaticValue(int pos);
}
