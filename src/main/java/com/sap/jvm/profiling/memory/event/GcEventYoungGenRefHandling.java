package com.sap.jvm.profiling.memory.event;

/**
 * Adds nothing to GcEventReferenceHandling; gives young-generation reference handling its own
 * type.
 */
public interface GcEventYoungGenRefHandling extends GcEventReferenceHandling {
  
  // no extra information for younggen
}
