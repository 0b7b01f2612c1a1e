package com.sap.jvm.profiling.alert.event;

/**
 * Immutable interface for JVM trace warning alert events.
 */
public interface TraceEventWarning extends TraceEventBase {

}
