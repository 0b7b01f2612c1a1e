/*
 * Mirrors an array object in the target VM that can be read and written by index, by range or as a
 * whole. Every setter may throw InvalidTypeException or ClassNotLoadedException.
 */
package com.sap.jvm.jdi;

public interface ArrayReference extends ObjectReference
{
    public int length();
    public Value getValue(int index);
    public java.util.List<Value> getValues();
    public java.util.List<Value> getValues(int index, int length);
    public void setValue(int i, Value v) throws InvalidTypeException, ClassNotLoadedException;
    public void setValues(java.util.List<? extends Value> list) throws InvalidTypeException, ClassNotLoadedException;
    public void setValues(int index, java.util.List<? extends Value> list, int srcIndex, int length) throws InvalidTypeException, ClassNotLoadedException;
}
