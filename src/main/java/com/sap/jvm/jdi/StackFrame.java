/*
 * Mirrors one frame of a thread's stack, with its location, thread and this object. Its local
 * variables can be read singly, in bulk as a map, or by raw slot and Type. Lookups by name or
 * listing may throw AbsentInformationException. setValue declares InvalidTypeException and
 * ClassNotLoadedException.
 */
package com.sap.jvm.jdi;

public interface StackFrame extends Mirror, Locatable
{
    public Location location();
    public ThreadReference thread();
    public ObjectReference thisObject();
    public java.util.List<LocalVariable> visibleVariables() throws AbsentInformationException;
    public LocalVariable visibleVariableByName(String name) throws AbsentInformationException;
    public Value getValue(LocalVariable variable);
    public java.util.Map<LocalVariable, Value> getValues(java.util.List<? extends LocalVariable> list);
    public Value getStackValue(int slot, Type type);
    public java.util.Map<Integer, Value> getStackValues(java.util.Map<Integer, Type> slot_types_Map);
    public void setValue(LocalVariable localvariable, Value newvalue) throws InvalidTypeException, ClassNotLoadedException;
    public java.util.List<Value> getArgumentValues();
}
