package com.sap.jvm.profiling.snapshot.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Recording trigger for a method statistic aggregated by class report on calling methods.
 */
public final class CreateCallingMethodStatisticByClass implements ResourceNameElement{

	private static final String TAG = "create calling method statistic by class for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * Creates a recording trigger for a calling method statistic aggregated by class.
	 */
	public CreateCallingMethodStatisticByClass() {
	}
	
	/**
	 * Constructs a recording trigger for capturing the caling method statistic aggregated by class from a resource given
	 * by a {@link ResourceReader}
	 * @param in the resource reader to load the trigger from
	 * @throws IOException if there is an I/O error during reading the trigger from the resource 
	 */
	public CreateCallingMethodStatisticByClass(ResourceReader in) throws IOException {
	}

	/**
	 * This trigger has no fields, so the type check alone decides equality.
	 */
	public boolean equals(Object anObject) {
		return anObject instanceof CreateCallingMethodStatisticByClass;
	}

	public int hashCode() {
		// The hash is taken from the unchanging text, so all instances hash alike and agree with
		// equals. Rewording the text changes it.
		return toString().hashCode();
	}

	public String toString() {
		return "calling method statistic by class for the performance hotspot trace";
	}

	/**
	 * The written form is empty, matching the reader constructor, which reads nothing. Any state
	 * added must be written here and read there.
	 */
	public void write(ResourceWriter out) throws IOException {
	}
}
