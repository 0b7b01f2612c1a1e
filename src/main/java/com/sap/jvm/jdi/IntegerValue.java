/*
 * Mirrors an int value that can be compared with other int values.
 */
package com.sap.jvm.jdi;

public interface IntegerValue extends PrimitiveValue, Comparable<IntegerValue>
{
    public int value();
    public boolean equals(Object obj);
    public int hashCode();
}
