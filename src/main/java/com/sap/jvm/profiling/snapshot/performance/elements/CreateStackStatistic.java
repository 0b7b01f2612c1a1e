/*
 * Marker element with no payload that requests a stack statistic for the performance trace.
 * Reading takes no bytes and writing produces none, so the element can never shift the stream
 * position for the elements around it.
 */
package com.sap.jvm.profiling.snapshot.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateStackStatistic implements ResourceNameElement {

	private static final String TAG = "create performance stack statistic";

	public String getTag() {
		return TAG;
	}
	
	public CreateStackStatistic() {
	}
	
	public CreateStackStatistic(ResourceReader resourceReader) throws IOException {	
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateStackStatistic;
	}

	@Override
	public int hashCode() {
		// The hash comes from the constant toString text, so every instance hashes alike, which
		// matches equals accepting any instance of this class.
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "stack statistic for the performance trace";
	}

	@Override
	public void write(ResourceWriter resourceWriter) throws IOException {
	}

}
