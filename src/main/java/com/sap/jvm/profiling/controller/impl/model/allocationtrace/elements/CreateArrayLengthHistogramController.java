/*
 * Name element with no state that ValueSetUtils appends to a called-view base name to address an
 * array length histogram controller. Any two instances are equal, and none writes any data.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateArrayLengthHistogramController implements ResourceNameElement {

	private final static String	TAG	= "create array length histogram controller for the allocation trace";

	public String getTag() {
		return TAG;
	}


	public CreateArrayLengthHistogramController() {
	}


	/**
	 * Takes nothing from the reader, because write puts nothing into the stream.
	 */
	public CreateArrayLengthHistogramController(ResourceReader reader) throws IOException {
	}


	public boolean equals(Object obj) {
		return obj instanceof CreateArrayLengthHistogramController;
	}


	/**
	 * Derived from the constant toString text, which gives every instance the same hash, as equals
	 * requires.
	 */
	public int hashCode() {
		return toString().hashCode();
	}


	public String toString() {
		return "an array length histogram controller for the allocation trace";
	}


	public void write(ResourceWriter writer) throws IOException {
	}
}
