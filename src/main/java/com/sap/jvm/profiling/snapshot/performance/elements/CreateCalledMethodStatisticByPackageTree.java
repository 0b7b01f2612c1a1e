package com.sap.jvm.profiling.snapshot.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Recording trigger for a method statistic aggregated by package tree report on called methods.
 */
public final class CreateCalledMethodStatisticByPackageTree implements ResourceNameElement{

	private static final String TAG = "create called method statistic by package tree for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * Creates a recording trigger for a called method statistic aggregated by package tree.
	 */
	public CreateCalledMethodStatisticByPackageTree() {
	}
	
	/**
	 * Constructs a recording trigger for capturing the called method statistic aggregated by package tree from a resource given
	 * by a {@link ResourceReader}
	 * @param in the resource reader to load the trigger from
	 * @throws IOException if there is an I/O error during reading the trigger from the resource 
	 */
	public CreateCalledMethodStatisticByPackageTree(ResourceReader in) throws IOException {
	}

	/**
	 * No state exists, so equality is decided purely by type, and every instance matches every
	 * other.
	 */
	public boolean equals(Object anObject) {
		return anObject instanceof CreateCalledMethodStatisticByPackageTree;
	}

	public int hashCode() {
		// The text never varies, so all instances hash alike, as equals demands. Any change to the
		// text changes the hash.
		return toString().hashCode();
	}

	public String toString() {
		return "called method statistic by package tree for the performance hotspot trace";
	}

	/**
	 * The written form is empty, matching the reader constructor, which takes nothing from the
	 * resource. Added fields would have to be written here and read there.
	 */
	public void write(ResourceWriter out) throws IOException {
	}
}
