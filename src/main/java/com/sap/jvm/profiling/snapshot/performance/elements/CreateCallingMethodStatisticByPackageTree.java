package com.sap.jvm.profiling.snapshot.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Recording trigger for a method statistic aggregated by package tree report on calling methods.
 */
public final class CreateCallingMethodStatisticByPackageTree implements ResourceNameElement{

	private static final String TAG = "create calling method statistic by package tree for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * Creates a recording trigger for a calling method statistic aggregated by package tree.
	 */
	public CreateCallingMethodStatisticByPackageTree() {
	}
	
	/**
	 * Constructs a recording trigger for capturing the calling method statistic aggregated by package tree from a resource given
	 * by a {@link ResourceReader}
	 * @param in the resource reader to load the trigger from
	 * @throws IOException if there is an I/O error during reading the trigger from the resource 
	 */
	public CreateCallingMethodStatisticByPackageTree(ResourceReader in) throws IOException {
	}

	/**
	 * Without fields, any two instances are equal, so only the type is checked.
	 */
	public boolean equals(Object anObject) {
		return anObject instanceof CreateCallingMethodStatisticByPackageTree;
	}

	public int hashCode() {
		// The hash derives from the fixed text, so all instances hash alike, as equals requires. A
		// different text gives a different hash.
		return toString().hashCode();
	}

	public String toString() {
		return "calling method statistic by package tree for the performance hotspot trace";
	}

	/**
	 * The payload is empty, matching the reader constructor, which reads nothing. New state has to
	 * be written here and read there in the same order.
	 */
	public void write(ResourceWriter out) throws IOException {
	}
}
