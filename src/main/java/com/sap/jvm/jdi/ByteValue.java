/*
 * Mirrors a byte value that can be compared with other byte values.
 */
package com.sap.jvm.jdi;

public interface ByteValue extends PrimitiveValue, Comparable<ByteValue>
{
    public byte value();
    public boolean equals(Object obj);
    public int hashCode();
}
