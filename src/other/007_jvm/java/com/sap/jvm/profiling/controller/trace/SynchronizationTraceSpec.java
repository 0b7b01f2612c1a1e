/*
 * Trace specification with no settings beyond the inherited thread filter.
 */
package com.sap.jvm.profiling.controller.trace;

public final class SynchronizationTraceSpec extends ProfilingTraceSpec {

}
