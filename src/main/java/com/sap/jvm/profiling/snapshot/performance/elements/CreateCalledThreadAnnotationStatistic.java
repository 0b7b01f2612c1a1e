package com.sap.jvm.profiling.snapshot.performance.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.CreateThreadAnnotationStatisticBase;

import java.io.IOException;

/**
 * Recording trigger for a thread annotation statistic based on the called figure report.
 */
public final class CreateCalledThreadAnnotationStatistic extends CreateThreadAnnotationStatisticBase{

	private static final String TAG = "create called thread annotation statistic for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * Creates a recording trigger for a called thread annotation statistic.
	 * @param annotationSlot the slot number of the thread annotation the statistic is based on
	 */
	public CreateCalledThreadAnnotationStatistic(int annotationSlot) {
		// The slot number goes to the base class unchanged. This class keeps no value of its own.
		super(annotationSlot);
	}
	
	/**
	 * Constructs a recording trigger for capturing the called thread annotation statistic from a resource given
	 * by a {@link ResourceReader}.
	 * @param in the resource reader to load the trigger from
	 * @throws IOException if there is an I/O error during reading the trigger from the resource 
	 */
	public CreateCalledThreadAnnotationStatistic(ResourceReader in) throws IOException {
		// All reading, including the slot, is done by the base class.
		super(in);
	}

	/**
	 * Only the text is defined here. equals, hashCode and write are not overridden, and the
	 * constant text does not show the slot.
	 */
	public String toString() {
		return "called thread annotation statistic for the performance hotspot trace";
	}
}
