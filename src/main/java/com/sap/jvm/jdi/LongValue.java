/*
 * Mirrors a long value that can be compared with other long values.
 */
package com.sap.jvm.jdi;

public interface LongValue extends PrimitiveValue, Comparable<LongValue>
{
    public long value();
    public boolean equals(Object obj);
    public int hashCode();
}
