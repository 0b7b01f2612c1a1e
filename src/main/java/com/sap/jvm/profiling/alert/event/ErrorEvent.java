package com.sap.jvm.profiling.alert.event;

/**
 * Immutable interface for JVM error alert events.
 */
public interface ErrorEvent extends AlertEventWithExceptionStack {

}
