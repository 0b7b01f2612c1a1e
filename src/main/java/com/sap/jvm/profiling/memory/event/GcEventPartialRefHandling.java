/*
 * Marker subtype of reference handling that declares no members of its own.
 */
package com.sap.jvm.profiling.memory.event;

public interface GcEventPartialRefHandling extends GcEventReferenceHandling {
	
}
