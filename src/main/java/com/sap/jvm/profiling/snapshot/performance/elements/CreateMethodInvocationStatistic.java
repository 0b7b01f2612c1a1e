package com.sap.jvm.profiling.snapshot.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Recording trigger for a method invocation statistic report.
 */
public final class CreateMethodInvocationStatistic implements ResourceNameElement {
	
	private static final String TAG ="create method invocation statistic for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * Creates a recording trigger for a method invocation statistic.
	 */
	public CreateMethodInvocationStatistic() {
	}
	
	/**
	 * Constructs a recording trigger for capturing the method invocation statistic from a resource given
	 * by a {@link ResourceReader}.
	 * @param in the resource reader to load the trigger from
	 * @throws IOException if there is an I/O error during reading the trigger from the resource 
	 */
	public CreateMethodInvocationStatistic(ResourceReader in) throws IOException {
	}

	/**
	 * The trigger holds no state, so any two instances are equal.
	 */
	public boolean equals(Object anObject) {
		return (anObject instanceof CreateMethodInvocationStatistic);
	}

	public int hashCode() {
		// The hash comes from the constant text, so every instance hashes the same, as equals
		// requires. Changing the text changes it.
		return toString().hashCode();
	}

	public String toString() {
		return "method invocation statistic for the performance hotspot trace";
	}

	/**
	 * Nothing is written, which matches the reader constructor that reads nothing. New state would
	 * need both sides changed in the same order.
	 */
	public void write(ResourceWriter out) throws IOException {
	}
}
