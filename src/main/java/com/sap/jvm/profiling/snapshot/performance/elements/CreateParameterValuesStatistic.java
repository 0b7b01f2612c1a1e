/*
 * Marker element that requests a parameter values statistic for the performance hotspot trace. It
 * carries no data, so the reader constructor reads nothing and write writes nothing, which keeps
 * reading and writing in step. Equality checks only the class, and the hash comes from the fixed
 * toString text, so any two instances are interchangeable.
 */
package com.sap.jvm.profiling.snapshot.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateParameterValuesStatistic implements ResourceNameElement {

	private static final String TAG = 
			"create parameter values statistic for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}
	
	public CreateParameterValuesStatistic() {
	}
	
	public CreateParameterValuesStatistic(ResourceReader resourceReader) throws IOException {
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateParameterValuesStatistic;
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "parameter values statistic for the performance hotspot trace";
	}

	@Override
	public void write(ResourceWriter resourceWriter) throws IOException {
	}

}
