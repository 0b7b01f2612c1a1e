package com.sap.jvm.profiling.controller.trace;

/**
 * Core interface for all GcHistory tracers which dump the info into a file.
 * 
 */
public interface GcHistoryFileDumpTrace {

}
