/*
 * Describes a local variable by name, type and signature; isVisible tells whether it can be seen
 * at a given stack frame.
 */
package com.sap.jvm.jdi;

/**
 * A local variable of a method of the target VM.
 */
public interface LocalVariable extends Mirror, Comparable<LocalVariable>
{
    public String name();
    public String typeName();
    public Type type() throws ClassNotLoadedException;
    public String signature();
    public boolean isVisible(StackFrame stackFrame);
}
