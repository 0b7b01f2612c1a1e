package com.sap.jvm.profiling.alert.event;

/**
 * Immutable interface for JVM stack overflow alert events.
 */
public interface StackoverflowEvent extends AlertEventWithExceptionStack {

}
