package com.sap.jvm.profiling.alert.event;

/**
 * Immutable interface for JVM out of memory events.
 */ 
public interface OutOfMemoryEvent extends AlertEventWithExceptionStack {

}
