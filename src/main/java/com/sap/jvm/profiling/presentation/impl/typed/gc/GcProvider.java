package com.sap.jvm.profiling.presentation.impl.typed.gc;

/**
 * Marker interface for providers present in gc perspectives.
 * 
 */
public interface GcProvider {
  // marker interface
}
