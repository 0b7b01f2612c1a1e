package com.sap.jvm.profiling.snapshot.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Recording trigger for the default calling thread id statistic report.
 */
public final class CreateCallingThreadIdStatistic implements ResourceNameElement{

	private static final String TAG = "create calling thread id statistic for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * Creates a recording trigger for a calling thread id statistic.
	 */
	public CreateCallingThreadIdStatistic() {
	}
	
	/**
	 * Constructs a recording trigger for capturing the calling thread id statistic from a resource given
	 * by a {@link ResourceReader}.
	 * @param in the resource reader to load the trigger from
	 * @throws IOException if there is an I/O error during reading the trigger from the resource 
	 */
	public CreateCallingThreadIdStatistic(ResourceReader in) throws IOException {
	}

	/**
	 * No fields exist, so instances differ only by type and all of them are equal.
	 */
	public boolean equals(Object anObject) {
		return anObject instanceof CreateCallingThreadIdStatistic;
	}

	public int hashCode() {
		// A constant toString makes every instance hash alike, which keeps hashCode consistent
		// with equals. Changing the text changes the hash.
		return toString().hashCode();
	}

	public String toString() {
		return "calling thread id statistic for the performance hotspot trace";
	}

	/**
	 * Writes nothing, and the reader constructor reads nothing. Both sides must change together if
	 * state is added.
	 */
	public void write(ResourceWriter out) throws IOException {
	}

}
