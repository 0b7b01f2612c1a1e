/*
 * An object in the target VM, with its type, field access, method invocation, a unique id and
 * control over garbage collection.
 */
package com.sap.jvm.jdi;

import java.util.List;
import java.util.Map;

/**
 * An object of the target VM.
 */
public interface ObjectReference extends Value
{
    public ReferenceType referenceType();
    public Value getValue(Field field);
    public Map<Field, Value> getValues(List<? extends Field> list);
    public void setValue(Field field, Value value) throws InvalidTypeException, ClassNotLoadedException;
    public Value invokeMethod(ThreadReference threadReference, Method method, List<? extends Value> arguments, int options) throws InvalidTypeException, ClassNotLoadedException, IncompatibleThreadStateException, InvocationException;
    /**
     * disableCollection keeps the object from being collected until enableCollection is called, so
     * the reference stays valid in between.
     */
    public void disableCollection();
    public void enableCollection();
    public long uniqueID();
}
