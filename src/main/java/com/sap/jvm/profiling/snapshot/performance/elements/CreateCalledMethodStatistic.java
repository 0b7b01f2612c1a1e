package com.sap.jvm.profiling.snapshot.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Recording trigger for a method statistic report on called methods.
 */
public final class CreateCalledMethodStatistic implements ResourceNameElement{

	private static final String TAG = "create performance called method statistic";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * Creates a recording trigger for a called method statistic.
	 */
	public CreateCalledMethodStatistic() {
	}
	
	/**
	 * Constructs a recording trigger for capturing the called method statistic from a resource given
	 * by a {@link ResourceReader}
	 * @param in the resource reader to load the trigger from
	 * @throws IOException if there is an I/O error during reading the trigger from the resource 
	 */
	public CreateCalledMethodStatistic(ResourceReader in) throws IOException {
	}

	/**
	 * The trigger holds no state, so every instance equals every other one.
	 */
	public boolean equals(Object anObject) {
		return anObject instanceof CreateCalledMethodStatistic;
	}

	public int hashCode() {
		// toString is constant, so all instances share one hash code, as equals requires. Changing
		// the text changes the hash.
		return toString().hashCode();
	}

	public String toString() {
		return "called method statistic for the performance hotspot trace";
	}

	/**
	 * Nothing is written, and the reader constructor reads nothing. A new field would need both
	 * sides.
	 */
	public void write(ResourceWriter out) throws IOException {
	}
}
