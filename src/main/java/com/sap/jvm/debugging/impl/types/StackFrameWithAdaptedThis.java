package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.jdi.AbsentInformationException;
import com.sap.jvm.jdi.ClassNotLoadedException;
import com.sap.jvm.jdi.InvalidTypeException;
import com.sap.jvm.jdi.LocalVariable;
import com.sap.jvm.jdi.Location;
import com.sap.jvm.jdi.ObjectReference;
import com.sap.jvm.jdi.StackFrame;
import com.sap.jvm.jdi.ThreadReference;
import com.sap.jvm.jdi.Type;
import com.sap.jvm.jdi.Value;
import com.sap.jvm.jdi.VirtualMachine;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Wrapper around a StackFrame with an adapted this pointer
 * (used for detail formatters which have an expression referring to a different this than the related StackFrame)
 */
public final class StackFrameWithAdaptedThis implements StackFrame {

    /**
     * Location, thread and VM queries delegate to the wrapped frame. Only thisObject differs, and
     * locals, arguments and stack values are hidden.
     */
    private final StackFrame frame;
    private final ObjectReference thisObject;

    /**
     * Constructor
     * @param frame the frame
     * @param thisObject the new this-pointer
     */
    public StackFrameWithAdaptedThis(StackFrame frame, ObjectReference thisObject) {
        this.frame = frame;
        this.thisObject = thisObject;
    }

    @Override
    public VirtualMachine virtualMachine() {
        return frame.virtualMachine();
    }

    @Override
    public Location location() {
        return frame.location();
    }

    @Override
    public ThreadReference thread() {
        return frame.thread();
    }

    @Override
    public ObjectReference thisObject() {
        return thisObject;
    }

    @Override
    public List<LocalVariable> visibleVariables() throws AbsentInformationException {
        // Hides the wrapped frame's locals: the list is empty and lookups by name return null.
        return Collections.emptyList();
    }

    @Override
    public LocalVariable visibleVariableByName(String name) throws AbsentInformationException {
        return null;
    }

    @Override
    public Value getValue(LocalVariable variable) {
        //As we always return an empty list of visible variables, this should never be called.
        return frame.getValue(variable);
    }

    @Override
    public Map<LocalVariable, Value> getValues(List<? extends LocalVariable> variables) {
        // Throws for every list, including an empty one.
        throw new IllegalArgumentException("No variables visible");
    }

    @Override
    public void setValue(LocalVariable variable, Value value) throws InvalidTypeException, ClassNotLoadedException {
    }

    @Override
    public List<Value> getArgumentValues() {
        return Collections.emptyList();
    }
    
    @Override
    public Value getStackValue(int slot, Type type) {
        // Operand stack slots of the wrapped frame are never exposed.
        throw new IllegalArgumentException("No stack values visible");
    }
    
    public Map<Integer, Value> getStackValues(Map<Integer,Type> variables) {
        throw new IllegalArgumentException("No stack values visible");
    }
}
