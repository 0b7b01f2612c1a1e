/*
 * Mirrors a boolean value and declares value-based equals and hashCode.
 */
package com.sap.jvm.jdi;

public interface BooleanValue extends PrimitiveValue
{
    public boolean value();
    public boolean equals(Object obj);
    public int hashCode();
}
