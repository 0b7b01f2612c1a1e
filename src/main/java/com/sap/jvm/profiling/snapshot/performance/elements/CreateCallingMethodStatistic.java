package com.sap.jvm.profiling.snapshot.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Recording trigger for a method statistic report on flat methods.
 */
public final class CreateCallingMethodStatistic implements ResourceNameElement{

	private static final String TAG = "create calling method statistic for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * Creates a recording trigger for a calling method statistic.
	 */
	public CreateCallingMethodStatistic() {
	}
	
	/**
	 * Constructs a recording trigger for capturing the calling method statistic from a resource given
	 * by a {@link ResourceReader}.
	 * @param in the resource reader to load the trigger from
	 * @throws IOException if there is an I/O error during reading the trigger from the resource 
	 */
	public CreateCallingMethodStatistic(ResourceReader in) throws IOException {
	}

	/**
	 * With no state to compare, every instance equals every other one.
	 */
	public boolean equals(Object anObject) {
		return anObject instanceof CreateCallingMethodStatistic;
	}

	public int hashCode() {
		// The constant text gives all instances one hash, as equals requires. A changed text means
		// a changed hash.
		return toString().hashCode();
	}

	public String toString() {
		return "calling method statistic for the performance hotspot trace";
	}

	/**
	 * Nothing is written, which matches the reader constructor that consumes nothing. Added fields
	 * would need both sides.
	 */
	public void write(ResourceWriter out) throws IOException {
	}

}
