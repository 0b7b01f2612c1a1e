/*
 * Extends the located event with the watched field, an object reference and the field's current
 * value.
 */
package com.sap.jvm.jdi.event;

import com.sap.jvm.jdi.Field;
import com.sap.jvm.jdi.ObjectReference;
import com.sap.jvm.jdi.Value;

/**
 * A watched field was read or written.
 */
public interface WatchpointEvent extends LocatableEvent
{
    public Field field();
    public ObjectReference object();
    public Value valueCurrent();
}
