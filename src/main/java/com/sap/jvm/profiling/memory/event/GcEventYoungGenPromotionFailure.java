package com.sap.jvm.profiling.memory.event;

/**
 * A promotion failure during a partial <tt>GC</tt>.
 */
public interface GcEventYoungGenPromotionFailure extends GcEventBase {
	/**
	 * The type of the object that failed to be promoted.
	 */
	public String getCausingObjectType();

	/**
	 * The size of the object that failed to be promoted.
	 */
	public long getCausingObjectSize();

	/**
	 * The size of the largest contiguous block in the old generation.
	 */
	long getLargestContiguousBlockInOld();

	/**
	 * The number of failed promotions during the partial <tt>GC</tt>.
	 */
	int getFailedPromotionsCount();

	/**
	 * The unique number of the promotion failure.
	 */
	long getPromotionFailureNr();

	/**
	 * The timestamp for the *first* occurrence of this promotion failure.
	 */
	long getFirstPromotionFailureTimestamp();
}
