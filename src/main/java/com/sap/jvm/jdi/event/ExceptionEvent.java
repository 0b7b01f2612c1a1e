/*
 * Adds to a located event the thrown exception object and the location where it is caught.
 */
package com.sap.jvm.jdi.event;

import com.sap.jvm.jdi.Location;
import com.sap.jvm.jdi.ObjectReference;

/**
 * An exception was thrown.
 */
public interface ExceptionEvent extends LocatableEvent
{
    public ObjectReference exception();
    public Location catchLocation();
}
