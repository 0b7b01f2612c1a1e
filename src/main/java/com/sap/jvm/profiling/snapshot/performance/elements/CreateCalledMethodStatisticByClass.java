package com.sap.jvm.profiling.snapshot.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Recording trigger for a method statistic aggregated by class report on called methods.
 */
public final class CreateCalledMethodStatisticByClass implements ResourceNameElement{

	private static final String TAG = "create called method statistic by class for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * Creates a recording trigger for a called method statistic aggregated by class.
	 */
	public CreateCalledMethodStatisticByClass() {
	}
	
	/**
	 * Constructs a recording trigger for capturing the called method statistic aggregated by class from a resource given
	 * by a {@link ResourceReader}
	 * @param in the resource reader to load the trigger from
	 * @throws IOException if there is an I/O error during reading the trigger from the resource 
	 */
	public CreateCalledMethodStatisticByClass(ResourceReader in) throws IOException {
	}

	/**
	 * This trigger carries no fields, so any two instances are equal.
	 */
	public boolean equals(Object anObject) {
		return anObject instanceof CreateCalledMethodStatisticByClass;
	}

	public int hashCode() {
		// The hash comes from the constant text, so equal instances always hash alike. Editing the
		// text changes every hash value.
		return toString().hashCode();
	}

	public String toString() {
		return "called method statistic by class for the performance hotspot trace";
	}

	/**
	 * The payload is empty, which matches the reader constructor that consumes nothing. Any added
	 * state must be written here and read there.
	 */
	public void write(ResourceWriter out) throws IOException {
	}
}
