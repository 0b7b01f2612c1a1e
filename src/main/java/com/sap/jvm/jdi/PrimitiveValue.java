/*
 * A primitive value from the target VM that can be read as any Java primitive type through its
 * conversion methods.
 */
package com.sap.jvm.jdi;

/**
 * A primitive value of the target VM.
 */
public interface PrimitiveValue extends Value
{
    public boolean booleanValue();
    public byte byteValue();
    public char charValue();
    public short shortValue();
    public int intValue();
    public long longValue();
    public float floatValue();
    public double doubleValue();
}
