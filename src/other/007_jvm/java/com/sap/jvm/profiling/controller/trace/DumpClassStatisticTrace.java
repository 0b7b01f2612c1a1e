/*
 * Empty marker interface that declares no methods for its implementers.
 */
package com.sap.jvm.profiling.controller.trace;

public interface DumpClassStatisticTrace {

}
