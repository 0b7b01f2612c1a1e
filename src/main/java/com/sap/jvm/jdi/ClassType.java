/*
 * Adds class-only operations to ReferenceType: the superclass and interface hierarchy, setting
 * field values, invoking methods and creating instances.
 */
package com.sap.jvm.jdi;

import java.util.List;

/**
 * A class type of the target VM.
 */
public interface ClassType extends ReferenceType
{
    public ClassType superclass();
    public List<InterfaceType> interfaces();
    public List<InterfaceType> allInterfaces();
    public boolean isEnum();
    public void setValue(Field field, Value value) throws InvalidTypeException, ClassNotLoadedException;
    public Value invokeMethod(ThreadReference threadReference, Method method, List<? extends Value> arguments, int options) throws InvalidTypeException, ClassNotLoadedException, IncompatibleThreadStateException, InvocationException;
    /**
     * Like invokeMethod, this runs in the given thread with the given options, and an exception
     * thrown in the target VM arrives as InvocationException.
     */
    public ObjectReference newInstance(ThreadReference threadReference, Method method, List<? extends Value> arguments, int options) throws InvalidTypeException, ClassNotLoadedException, IncompatibleThreadStateException, InvocationException;
    public Method concreteMethodByName(String name, String signature);
}
