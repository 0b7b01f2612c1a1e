package com.sap.jvm.profiling.alert.event;

/**
 * Immutable interface for JVM trace information alert events.
 */
public interface TraceEventInformation extends TraceEventBase {

}
