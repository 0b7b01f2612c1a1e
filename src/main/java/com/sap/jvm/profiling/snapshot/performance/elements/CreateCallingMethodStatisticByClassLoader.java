package com.sap.jvm.profiling.snapshot.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Recording trigger for a method statistic aggregated by class loader report on calling methods.
 */
public final class CreateCallingMethodStatisticByClassLoader implements ResourceNameElement{

	private static final String TAG = "create calling method statistic by class loader for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * Creates a recording trigger for a calling method statistic aggregated by class loader.
	 */
	public CreateCallingMethodStatisticByClassLoader() {
	}
	
	/**
	 * Constructs a recording trigger for capturing the calling method statistic aggregated by class loader from a resource given
	 * by a {@link ResourceReader}
	 * @param in the resource reader to load the trigger from
	 * @throws IOException if there is an I/O error during reading the trigger from the resource 
	 */
	public CreateCallingMethodStatisticByClassLoader(ResourceReader in) throws IOException {
	}

	/**
	 * No state is held, so all instances are equal and only the type is examined.
	 */
	public boolean equals(Object anObject) {
		return anObject instanceof CreateCallingMethodStatisticByClassLoader;
	}

	public int hashCode() {
		// toString is constant, so every instance gets the same hash, keeping hashCode consistent
		// with equals. Changing the text changes the value.
		return toString().hashCode();
	}

	public String toString() {
		return "calling method statistic by class loader for the performance hotspot trace";
	}

	/**
	 * No payload is written, mirroring the reader constructor that reads none. Both must change in
	 * step if fields are introduced.
	 */
	public void write(ResourceWriter out) throws IOException {
	}
}
