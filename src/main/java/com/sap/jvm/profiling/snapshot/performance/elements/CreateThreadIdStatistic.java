/*
 * Marker element that requests a thread id statistic for the performance hotspot trace. It has no
 * fields, so the reader constructor reads nothing and write writes nothing.
 */
package com.sap.jvm.profiling.snapshot.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateThreadIdStatistic implements ResourceNameElement {

	private static final String TAG = 
			"create thread id statistic for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}
	
	public CreateThreadIdStatistic() {
	}

	public CreateThreadIdStatistic(ResourceReader resourceReader) throws IOException {
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateThreadIdStatistic;
	}

	@Override
	public int hashCode() {
		// Every instance gets the same hash from the fixed toString text, consistent with equals
		// treating all instances as equal.
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "thread id statistic for the performance hotspot trace";
	}

	@Override
	public void write(ResourceWriter resourceWriter) throws IOException {
	}

}
