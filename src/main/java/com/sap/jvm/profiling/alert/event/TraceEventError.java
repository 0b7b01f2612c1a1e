package com.sap.jvm.profiling.alert.event;

/**
 * Immutable interface for JVM trace error alert events.
 */
public interface TraceEventError extends TraceEventBase {

}
