package com.sap.jvm.profiling.snapshot.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Recording trigger for the default called thread id statistic report.
 */
public final class CreateCalledThreadIdStatistic implements ResourceNameElement{

	private static final String TAG = "create called thread id statistic for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * Creates a recording trigger for a called thread id statistic.
	 */
	public CreateCalledThreadIdStatistic() {
	}
	
	/**
	 * Constructs a recording trigger for capturing the called thread id statistic from a resource given
	 * by a {@link ResourceReader}.
	 * @param in the resource reader to load the trigger from
	 * @throws IOException if there is an I/O error during reading the trigger from the resource 
	 */
	public CreateCalledThreadIdStatistic(ResourceReader in) throws IOException {
	}

	/**
	 * No fields exist, so any two instances are equal and only the type is tested.
	 */
	public boolean equals(Object anObject) {
		return anObject instanceof CreateCalledThreadIdStatistic;
	}

	public int hashCode() {
		// A constant toString gives every instance the same hash, matching equals. Changing the
		// text changes the hash.
		return toString().hashCode();
	}

	public String toString() {
		return "called thread id statistic for the performance hotspot trace";
	}

	/**
	 * The payload is empty, just as the reader constructor reads nothing. Both sides change
	 * together if state is added.
	 */
	public void write(ResourceWriter out) throws IOException {
	}
}
