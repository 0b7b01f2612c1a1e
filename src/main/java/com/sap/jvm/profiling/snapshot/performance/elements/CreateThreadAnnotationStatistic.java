/*
 * Performance-trace variant of the thread annotation statistic element. It adds only its own tag
 * and display text, and passes the slot number and the reader-based construction unchanged to the
 * base class.
 */
package com.sap.jvm.profiling.snapshot.performance.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.CreateThreadAnnotationStatisticBase;

import java.io.IOException;

public final class CreateThreadAnnotationStatistic extends
		CreateThreadAnnotationStatisticBase {
	
	private static final String TAG = "create performance thread annotation statistic";

	public String getTag() {
		return TAG;
	}

	public CreateThreadAnnotationStatistic(int slot) {
		super(slot);
	}
	
	public CreateThreadAnnotationStatistic(ResourceReader resourceReader) throws IOException {
		super(resourceReader);
	}
	
	@Override
	public String toString() {
		return "thread annotation statistic for the performance hotspot trace";
	}
}
