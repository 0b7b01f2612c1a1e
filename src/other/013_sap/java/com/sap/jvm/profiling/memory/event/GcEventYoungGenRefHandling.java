package com.sap.jvm.profiling.memory.event;

/**
 * A reference handling event of a young generation within the <tt>JVM</tt>.
 */
public interface GcEventYoungGenRefHandling extends GcEventReferenceHandling {
	// Tag interface
}
