/*
 * Mirrors a double value that can be compared with other double values.
 */
package com.sap.jvm.jdi;

public interface DoubleValue extends PrimitiveValue, Comparable<DoubleValue>
{
    public double value();
    public boolean equals(Object obj);
    public int hashCode();
}
