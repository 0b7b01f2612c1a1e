/*
 * Mirrors a float value that can be compared with other float values.
 */
package com.sap.jvm.jdi;

public interface FloatValue extends PrimitiveValue, Comparable<FloatValue>
{
    public float value();
    public boolean equals(Object obj);
    public int hashCode();
}
