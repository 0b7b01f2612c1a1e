package com.sap.jvm.profiling.alert.event;

/**
 * Immutable interface for JVM thread stop alert events.
 */
public interface ThreadStopEvent extends AlertEventWithExceptionStack {

}
