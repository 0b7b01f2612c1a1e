/*
 * Mirrors an array type that creates new arrays and describes its component type.
 */
package com.sap.jvm.jdi;

public interface ArrayType extends ReferenceType
{
    public ArrayReference newInstance(int length);
    public String componentSignature();
    public String componentTypeName();
    public Type componentType() throws ClassNotLoadedException;
}
