package com.sap.jvm.profiling.snapshot.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Recording trigger for a method statistic aggregated by package report on calling methods.
 */
public final class CreateCallingMethodStatisticByPackage implements ResourceNameElement{

	private static final String TAG = "create calling method statistic by package for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * Creates a recording trigger for a calling method statistic aggregated by package.
	 */
	public CreateCallingMethodStatisticByPackage() {
	}
	
	/**
	 * Constructs a recording trigger for capturing the calling method statistic aggregated by package from a resource given
	 * by a {@link ResourceReader}
	 * @param in the resource reader to load the trigger from
	 * @throws IOException if there is an I/O error during reading the trigger from the resource 
	 */
	public CreateCallingMethodStatisticByPackage(ResourceReader in) throws IOException {
	}

	/**
	 * Equality depends only on the type, since the trigger carries no state.
	 */
	public boolean equals(Object anObject) {
		return anObject instanceof CreateCallingMethodStatisticByPackage;
	}

	public int hashCode() {
		// Every instance shares one hash because the text is constant, which agrees with equals.
		// Editing the text changes the hash.
		return toString().hashCode();
	}

	public String toString() {
		return "calling method statistic by package for the performance hotspot trace";
	}

	/**
	 * Writes nothing, just as the reader constructor consumes nothing. Added data would need
	 * matching write and read steps.
	 */
	public void write(ResourceWriter out) throws IOException {
	}
}
