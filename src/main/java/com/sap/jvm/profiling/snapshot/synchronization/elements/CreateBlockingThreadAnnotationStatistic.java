/*
 * Names the blocking thread annotation statistic of the synchronization trace. This class adds
 * only its tag and display text; the annotation slot, deserialization and any other behaviour come
 * from CreateThreadAnnotationStatisticBase.
 */
package com.sap.jvm.profiling.snapshot.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.CreateThreadAnnotationStatisticBase;

import java.io.IOException;

public final class CreateBlockingThreadAnnotationStatistic extends CreateThreadAnnotationStatisticBase {
	
	private static final String TAG = "create synchronization blocking thread annotation statistic"; 

	public String getTag() {
		return TAG;
	}

	/**
	 * Hands the slot straight to the base class; this class keeps no field of its own.
	 */
	public CreateBlockingThreadAnnotationStatistic(int annotationSlot) {
		super(annotationSlot);
	}

	/**
	 * Decoding is left entirely to the base constructor, so the wire layout is whatever the base
	 * reads.
	 */
	public CreateBlockingThreadAnnotationStatistic(ResourceReader reader) throws IOException {
		super(reader);
	}
	
	@Override
	public String toString() {
		return "blocking thread annotation statistic for the synchronization trace";
	}

}
