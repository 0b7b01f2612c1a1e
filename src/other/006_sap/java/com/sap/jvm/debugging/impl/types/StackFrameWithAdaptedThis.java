/*
 * Delegates to a real stack frame but reports a given object as this, and exposes no local
 * variables, arguments or operand-stack values. Location, thread and virtual machine come from the
 * wrapped frame. ObjectHandleImpl builds one on the thread's top frame with the object being
 * formatted, so that a detail-formatter expression is evaluated against that object.
 */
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
 * Stack frame that delegates to another frame but reports a different
 * <code>this</code> object and hides the frame's variables.
 */
public final class StackFrameWithAdaptedThis implements StackFrame
{
    private final StackFrame frame;
    private final ObjectReference thisObject;
    
    public StackFrameWithAdaptedThis(StackFrame frame, ObjectReference thisObject)
    {
        this.frame = frame;
        this.thisObject = thisObject;
    }

    
    public VirtualMachine virtualMachine()
    {
        return frame.virtualMachine();
    }

    
    public Location location()
    {
        return frame.location();
    }

    
    public ThreadReference thread()
    {
        return frame.thread();
    }

    
    /**
     * Returns the object supplied to the constructor, not the wrapped frame's own this.
     */
    public ObjectReference thisObject()
    {
        return thisObject;
    }

    
    public List<LocalVariable> visibleVariables() throws AbsentInformationException
    {
        // suppress the frame variables, so the expression manager has to use the synthetic variables
        return Collections.emptyList();
    }

    public LocalVariable visibleVariableByName(String name) throws AbsentInformationException
    {
        // suppress the frame variables, so the expression manager has to use the synthetic variables
        return null;
    }

    
    /**
     * Still delegates, so a variable obtained elsewhere can be read through the wrapped frame.
     */
    public Value getValue(LocalVariable variable)
    {
        return frame.getValue(variable);
    }

    
    /**
     * Throws rather than reading values, because no variables are visible through this frame.
     */
    public Map<LocalVariable, Value> getValues(List<? extends LocalVariable> variables)
    {
        throw new IllegalArgumentException("No variables visible");
    }

    
    /**
     * Writes are ignored.
     */
    public void setValue(LocalVariable variable, Value value) throws InvalidTypeException, ClassNotLoadedException
    {
    }

    
    /**
     * Arguments are hidden just like the locals.
     */
    public List<Value> getArgumentValues()
    {
        return Collections.emptyList();
    }

    
    /**
     * No operand-stack slot can be read through this frame, whatever the slot or type.
     */
    public Value getStackValue(int slot, Type type)
    {
        throw new IllegalArgumentException("No stack values visible");
    }

    
    public Map<Integer, Value> getStackValues(Map<Integer, Type> variables)
    {
        throw new IllegalArgumentException("No stack values visible");
    }
    
}
