/*
 * Declares nothing beyond GcEventReferenceHandling, so it only gives such events a separate type.
 */
package com.sap.jvm.profiling.memory.event;

public interface GcEventAllGenRefHandling extends GcEventReferenceHandling {
}
