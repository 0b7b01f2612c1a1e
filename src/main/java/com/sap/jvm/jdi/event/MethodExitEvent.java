/*
 * Extends the located event with the method that returned and its return value.
 */
package com.sap.jvm.jdi.event;

import com.sap.jvm.jdi.Method;
import com.sap.jvm.jdi.Value;

/**
 * A method returned.
 */
public interface MethodExitEvent extends LocatableEvent
{
    public Method method();
    public Value returnValue();
}
