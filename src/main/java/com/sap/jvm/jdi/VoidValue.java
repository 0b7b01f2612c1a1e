/*
 * Mirrors a void value and only redeclares equals and hashCode.
 */
package com.sap.jvm.jdi;

public interface VoidValue extends Value
{
    public boolean equals(Object obj);
    public int hashCode();
}
