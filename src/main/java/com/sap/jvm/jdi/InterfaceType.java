/*
 * Adds to ReferenceType the direct superinterfaces, and method invocation through a given thread
 * that throws the same exceptions as ClassType.invokeMethod.
 */
package com.sap.jvm.jdi;

import java.util.List;

/**
 * An interface type of the target VM.
 */
public interface InterfaceType extends ReferenceType
{
    public List<InterfaceType> superinterfaces();
    public Value invokeMethod(ThreadReference threadReference, Method method, List<? extends Value> arguments, int options) throws InvalidTypeException, ClassNotLoadedException, IncompatibleThreadStateException, InvocationException;
}
