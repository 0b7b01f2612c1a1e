/*
 * Mirrors a short value that can be compared with other short values.
 */
package com.sap.jvm.jdi;

public interface ShortValue extends PrimitiveValue, Comparable<ShortValue>
{
    public short value();
    public boolean equals(Object obj);
    public int hashCode();
}
