package com.sap.jvm.profiling.snapshot.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Recording trigger for the default calling method tree report.
 */
public final class CreateCallingMethodTree implements ResourceNameElement{

	private static final String TAG = "create calling method tree for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * Creates a recording trigger for the calling method tree.
	 */
	public CreateCallingMethodTree() {
	}
	
	/**
	 * Constructs a recording trigger for capturing the calling method tree from a resource given
	 * by a {@link ResourceReader}.
	 * @param in the resource reader to load the trigger from
	 * @throws IOException if there is an I/O error during reading the trigger from the resource 
	 */
	public CreateCallingMethodTree(ResourceReader in) throws IOException {
	}

	/**
	 * No state, so every instance equals every other one of this type.
	 */
	public boolean equals(Object anObject) {
		return anObject instanceof CreateCallingMethodTree;
	}

	public int hashCode() {
		// The constant text gives all instances the same hash, consistent with equals. Changing
		// the text changes it.
		return toString().hashCode();
	}

	public String toString() {
		return "calling method tree for the performance hotspot trace";
	}

	/**
	 * Nothing is written, mirroring the reader constructor that reads nothing.
	 */
	public void write(ResourceWriter out) throws IOException {
	}

}
