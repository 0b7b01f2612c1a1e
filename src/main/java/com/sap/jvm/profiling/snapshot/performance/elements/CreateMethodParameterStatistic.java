package com.sap.jvm.profiling.snapshot.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Recording trigger for a method parameter statistic report.
 */
public final class CreateMethodParameterStatistic implements ResourceNameElement {
	
	private static final String TAG ="create method parameter statistic for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * Create a default recording trigger for a method parameter statistic.
	 */
	public CreateMethodParameterStatistic() {
	}
	
	/**
	 * Constructs a recording trigger for capturing the method parameter statistic from a resource given
	 * by a {@link ResourceReader}.
	 * @param in the resource reader to load the trigger from
	 * @throws IOException if there is an I/O error during reading the trigger from the resource 
	 */
	public CreateMethodParameterStatistic(ResourceReader in) throws IOException {
	}

	/**
	 * No fields are compared, because there are none, so every instance equals every other one.
	 */
	public boolean equals(Object anObject) {
		return (anObject instanceof CreateMethodParameterStatistic);
	}

	public int hashCode() {
		// A fixed text gives one shared hash, consistent with equals. A reworded text yields a
		// different hash.
		return toString().hashCode();
	}

	public String toString() {
		return "method parameter statistic for the performance hotspot trace";
	}

	/**
	 * The payload is empty, matching the reader constructor, which takes nothing from the
	 * resource. Added data must be written here and read there.
	 */
	public void write(ResourceWriter out) throws IOException {
	}
}
