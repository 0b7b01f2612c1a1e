/*
 * Duration event for one reference-processing pass, broken down by reference kind. Soft, weak,
 * final and phantom references each report found and enqueued counts, with cleared counts for soft
 * and weak and a not-cleared count for soft. Each kind's handling step also reports a duration and
 * a CPU time. A cross matrix records how many references of each kind were found inside the soft,
 * phantom and final handling steps.
 */
package com.sap.jvm.profiling.memory.event;

/**
 * Reference handling GC event
 */
public interface GcEventReferenceHandling extends GcDurationEventBase {

	int getFinalReferencesEnqueued();

	int getFinalReferencesFound();

	int getPhantomReferencesEnqueued();

	int getPhantomReferencesFound();

	int getSoftReferencesCleared();

	int getSoftReferencesEnqueued();

	int getSoftReferencesFound();

	int getSoftReferencesNotCleared();

	long getSoftReferenceMaxLastUsedTime();

	int getWeakReferencesCleared();

	int getWeakReferencesEnqueued();

	int getWeakReferencesFound();

	/**
	 * These four give the counts of each kind found during soft handling; the same four follow for
	 * phantom and then final handling.
	 */
	int getSoftReferencesFoundInSoftReferenceHandling();

	int getWeakReferencesFoundInSoftReferenceHandling();

	int getFinalReferencesFoundInSoftReferenceHandling();

	int getPhantomReferencesFoundInSoftReferenceHandling();

	int getSoftReferencesFoundInPhantomReferenceHandling();

	int getWeakReferencesFoundInPhantomReferenceHandling();

	int getFinalReferencesFoundInPhantomReferenceHandling();

	int getPhantomReferencesFoundInPhantomReferenceHandling();

	int getSoftReferencesFoundInFinalReferenceHandling();

	int getWeakReferencesFoundInFinalReferenceHandling();

	int getFinalReferencesFoundInFinalReferenceHandling();

	int getPhantomReferencesFoundInFinalReferenceHandling();

	int getSoftReferencesFoundInPreprocessing();

	int getDeadSoftReferencesFoundInPreprocessing();

	int getSoftReferencesResurrectedInPreprocessing();

	long getSoftReferenceHandlingDuration();

	long getSoftReferenceHandlingCpuTime();

	long getWeakReferenceHandlingDuration();

	long getWeakReferenceHandlingCpuTime();

	long getFinalReferenceHandlingDuration();

	long getFinalReferenceHandlingCpuTime();

	long getPhantomReferenceHandlingDuration();

	long getPhantomReferenceHandlingCpuTime();

	/**
	 * JNI weak handling is timed like the other kinds; its alive and dead counts are reported
	 * further down.
	 */
	long getJNIWeakReferenceHandlingDuration();

	long getJNIWeakReferenceHandlingCpuTime();

	int getSoftReferencesResurrectedByPolicy();

	long getJNIWeakRefsAlive();
	
	long getJNIWeakRefsDeads();
	
	long getTransitionToSingleThreadingDuration();

	long getTransitionToSingleThreadingCpuTime();

}
