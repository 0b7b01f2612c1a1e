package com.sap.jvm.profiling.alert.event;

/**
 * Immutable interface for JVM spurious wakeup alert events.
 */
public interface SpuriousWackupEvent extends TraceEventBase {

}
