/*
 * Mirrors a char value that can be compared with other char values.
 */
package com.sap.jvm.jdi;

public interface CharValue extends PrimitiveValue, Comparable<CharValue>
{
    public char value();
    public boolean equals(Object obj);
    public int hashCode();
}
