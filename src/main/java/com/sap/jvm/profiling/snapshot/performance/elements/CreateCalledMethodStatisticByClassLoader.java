package com.sap.jvm.profiling.snapshot.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Recording trigger for a method statistic aggregated by class loader report on called methods.
 */
public final class CreateCalledMethodStatisticByClassLoader implements ResourceNameElement{

	private static final String TAG = "create called method statistic by class loader for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * Creates a recording trigger for a called method statistic aggregated by class loader.
	 */
	public CreateCalledMethodStatisticByClassLoader() {
	}
	
	/**
	 * Constructs a recording trigger for capturing the called method statistic aggregated by class loader from a resource given
	 * by a {@link ResourceReader}
	 * @param in the resource reader to load the trigger from
	 * @throws IOException if there is an I/O error during reading the trigger from the resource 
	 */
	public CreateCalledMethodStatisticByClassLoader(ResourceReader in) throws IOException {
	}

	/**
	 * With no fields to compare, the type test alone decides equality.
	 */
	public boolean equals(Object anObject) {
		return anObject instanceof CreateCalledMethodStatisticByClassLoader;
	}

	public int hashCode() {
		// A constant toString gives every instance the same hash, which keeps hashCode consistent
		// with equals. A new text means a new hash.
		return toString().hashCode();
	}

	public String toString() {
		return "called method statistic by class loader for the performance hotspot trace";
	}

	/**
	 * Writes nothing, which mirrors the reader constructor that reads nothing. Adding data means
	 * changing both in the same order.
	 */
	public void write(ResourceWriter out) throws IOException {
	}
}
