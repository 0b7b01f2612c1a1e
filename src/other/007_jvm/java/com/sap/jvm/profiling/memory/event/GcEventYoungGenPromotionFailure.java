/*
 * Exposes a promotion failure's causing object, largest free old-gen block, failure counts and
 * first timestamp.
 */
package com.sap.jvm.profiling.memory.event;

public interface GcEventYoungGenPromotionFailure extends GcEventBase {
	
	  String getCausingObjectType();
	  long getCausingObjectSize();
	  long getLargestContiguousBlockInOld();
	  int getFailedPromotionsCount();
	  long getPromotionFailureNr();
	  long getFirstPromotionFailureTimestamp();
}
