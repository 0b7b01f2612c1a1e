/*
 * Mirrors a class loader object and lists both the classes it defined and those visible to it.
 */
package com.sap.jvm.jdi;

public interface ClassLoaderReference extends ObjectReference
{
    public java.util.List<ReferenceType> definedClasses();
    public java.util.List<ReferenceType> visibleClasses();
}
