package com.sap.jvm.profiling.snapshot.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Recording trigger for a method statistic aggregated by package report on called methods.
 */
public final class CreateCalledMethodStatisticByPackage implements ResourceNameElement{

	private static final String TAG = "create called method statistic by package for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * Creates a recording trigger for a called method statistic aggregated by package.
	 */
	public CreateCalledMethodStatisticByPackage() {
	}
	
	/**
	 * Constructs a recording trigger for capturing the called method statistic aggregated by package from a resource given
	 * by a {@link ResourceReader}
	 * @param in the resource reader to load the trigger from
	 * @throws IOException if there is an I/O error during reading the trigger from the resource 
	 */
	public CreateCalledMethodStatisticByPackage(ResourceReader in) throws IOException {
	}

	/**
	 * All instances are interchangeable because there is no state, so only the type is checked.
	 */
	public boolean equals(Object anObject) {
		return anObject instanceof CreateCalledMethodStatisticByPackage;
	}

	public int hashCode() {
		// Derived from the constant text, so the hash is identical for all instances and agrees
		// with equals. Rewording the text alters it.
		return toString().hashCode();
	}

	public String toString() {
		return "called method statistic by package name for the performance hotspot trace";
	}

	/**
	 * No payload is written, just as the reader constructor reads none. Both must change together
	 * if state is added.
	 */
	public void write(ResourceWriter out) throws IOException {
	}
}
