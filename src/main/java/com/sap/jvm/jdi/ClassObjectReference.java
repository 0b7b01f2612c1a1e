/*
 * Mirrors a class object and yields the reference type it reflects.
 */
package com.sap.jvm.jdi;

public interface ClassObjectReference extends ObjectReference
{
    public ReferenceType reflectedType();
}
