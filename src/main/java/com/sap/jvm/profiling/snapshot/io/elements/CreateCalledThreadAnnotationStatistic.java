package com.sap.jvm.profiling.snapshot.io.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.CreateThreadAnnotationStatisticBase;

import java.io.IOException;

/**
 * This resource name element creates an called thread annotation statistics for
 * the I/O trace.
 */
public final class CreateCalledThreadAnnotationStatistic extends
		CreateThreadAnnotationStatisticBase {
	private static final String TAG = "create called thread annotation statistic for the io trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * Creates a CreateCalledThreadAnnotationStatistic for the given annotation
	 * slot.
	 * 
	 * @param annotationSlot
	 *            Annotation slot.
	 */
	public CreateCalledThreadAnnotationStatistic(int annotationSlot) {
		super(annotationSlot);
	}

	/**
	 * Creates a CreateCalledThreadAnnotationStatistic from the given reader.
	 * 
	 * @param reader
	 *            Reader.
	 * @throws IOException
	 */
	public CreateCalledThreadAnnotationStatistic(ResourceReader reader)
			throws IOException {
		// All reading is left to the base constructor, since this class adds no fields of its own.
		super(reader);
	}

	/**
	 * Only the display text is specific here. Equality, hashing and serialization are inherited
	 * from CreateThreadAnnotationStatisticBase.
	 */
	@Override
	public String toString() {
		return "called thread annotation statistic for the I/O trace";
	}
}
