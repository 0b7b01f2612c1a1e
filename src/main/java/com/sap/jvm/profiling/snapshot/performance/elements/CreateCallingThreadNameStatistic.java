package com.sap.jvm.profiling.snapshot.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Recoding trigger for the default calling thread name statistic report.
 */
public final class CreateCallingThreadNameStatistic implements ResourceNameElement{

	private static final String TAG = "create calling thread name statistic for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * Creates a recording trigger for a calling thread name statistic.
	 */
	public CreateCallingThreadNameStatistic() {
	}
	
	/**
	 * Constructs a recording trigger for capturing the calling thread name statistic from a resource given
	 * by a {@link ResourceReader}.
	 * @param in the resource reader to load the trigger from
	 * @throws IOException if there is an I/O error during reading the trigger from the resource 
	 */
	public CreateCallingThreadNameStatistic(ResourceReader in) throws IOException {
	}

	/**
	 * With no state, the type test alone decides equality, so all instances match.
	 */
	public boolean equals(Object anObject) {
		return anObject instanceof CreateCallingThreadNameStatistic;
	}

	public int hashCode() {
		// All instances share one hash because the text never varies, which agrees with equals.
		// Editing the text alters the hash.
		return toString().hashCode();
	}

	public String toString() {
		return "calling thread name statistic for the performance hotspot trace";
	}

	/**
	 * The written form is empty, mirroring the reader constructor that consumes nothing. Any added
	 * field would need a matching write and read.
	 */
	public void write(ResourceWriter out) throws IOException {
	}

}
