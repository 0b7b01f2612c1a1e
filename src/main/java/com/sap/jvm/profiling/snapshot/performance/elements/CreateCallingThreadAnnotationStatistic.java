package com.sap.jvm.profiling.snapshot.performance.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.CreateThreadAnnotationStatisticBase;

import java.io.IOException;

/**
 * Recording trigger for a thread annotaion statistic based on the calling figure report.
 */
public final class CreateCallingThreadAnnotationStatistic extends CreateThreadAnnotationStatisticBase{

	private static final String TAG = "create calling thread annotation statistic for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * Creates a recording trigger for a calling thread annotation statistic.
	 * @param annotationSlot the slot number of the thread annotation the statistic is based on
	 */
	public CreateCallingThreadAnnotationStatistic(int annotationSlot) {
		// The slot number is passed on unchanged, and this class stores nothing itself.
		super(annotationSlot);
	}
	
	/**
	 * Constructs a recording trigger for capturing the calling thread annotation statistic from a resource given
	 * by a {@link ResourceReader}.
	 * @param in the resource reader to load the trigger from
	 * @throws IOException if there is an I/O error during reading the trigger from the resource 
	 */
	public CreateCallingThreadAnnotationStatistic(ResourceReader in) throws IOException {
		// The base class reads everything, including the slot.
		super(in);
	}

	/**
	 * Only the text is defined here. equals, hashCode and write are not overridden, and the
	 * constant text omits the slot number.
	 */
	public String toString() {
		return "calling thread annotation statistic for the performance hotspot trace";
	}

}
