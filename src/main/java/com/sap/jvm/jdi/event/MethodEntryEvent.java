/*
 * Extends the located event with the method that was entered.
 */
package com.sap.jvm.jdi.event;

import com.sap.jvm.jdi.Method;

/**
 * A method was entered.
 */
public interface MethodEntryEvent extends LocatableEvent
{
    public Method method();
}
