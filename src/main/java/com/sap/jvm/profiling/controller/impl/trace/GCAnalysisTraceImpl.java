/*
 * Declares an empty class with no fields or methods.
 */
package com.sap.jvm.profiling.controller.impl.trace;

public class GCAnalysisTraceImpl {
}
