/*
 * Callback interface whose single method accepts one method-to-trace event per call.
 */
package com.sap.jvm.profiling.method.event;

public interface MethodToTraceHandler {
    public void handle(MethodParameterMethodToTraceEvent evt);
}
