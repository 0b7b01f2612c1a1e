/*
 * Marker element that requests a thread name statistic for the performance hotspot trace. It holds
 * no state: the reader constructor reads nothing, write writes nothing, and equality depends only
 * on the class.
 */
package com.sap.jvm.profiling.snapshot.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateThreadNameStatistic implements ResourceNameElement {

	private static final String TAG = 
			"create thread name statistic for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}
	
	public CreateThreadNameStatistic() {
	}

	public CreateThreadNameStatistic(ResourceReader resourceReader) throws IOException {
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateThreadNameStatistic;
	}

	@Override
	public int hashCode() {
		// Changing the toString text changes the hash value but keeps it consistent with equals.
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "thread name statistic for the performance hotspot trace";
	}

	@Override
	public void write(ResourceWriter resourceWriter) throws IOException {
	}

}
