/*
 * Plain event adding a single average-promoted figure to the base.
 */
package com.sap.jvm.profiling.memory.event;

public interface GcEventParallelSmallGcForcedFullGc extends GcEventBase{
	
	long getAveragePromoted();

}
