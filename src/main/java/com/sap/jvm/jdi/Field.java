/*
 * Describes one field of a target-VM type by its name, signature, declaring type and modifiers.
 */
package com.sap.jvm.jdi;

/**
 * A field of a class or interface of the target VM.
 */
public interface Field extends Mirror, Comparable<Field>
{
    public String typeName();
    /**
     * Unlike typeName, resolving the Type needs the field's class to be loaded, hence
     * ClassNotLoadedException.
     */
    public Type type() throws ClassNotLoadedException;
    public String name();
    public String signature();
    public ReferenceType declaringType();
    public boolean isStatic();
    public boolean isFinal();
    public boolean isSynthetic();
    public int modifiers();
    public boolean isPrivate();
    public boolean isPackagePrivate();
    public boolean isProtected();
    public boolean isPublic();
}
