package com.sap.jvm.jdi.event;

/**
 * A step finished.
 */
public interface StepEvent extends LocatableEvent
{
}
