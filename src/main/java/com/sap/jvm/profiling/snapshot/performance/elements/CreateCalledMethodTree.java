package com.sap.jvm.profiling.snapshot.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Recording trigger for the default called method tree report.
 */
public final class CreateCalledMethodTree implements ResourceNameElement{

	private static final String TAG = "create performance called method tree";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * Creates a recording trigger for the called method tree.
	 */
	public CreateCalledMethodTree() {
	}
	
	/**
	 * Constructs a recording trigger for capturing the called method tree from a resource given
	 * by a {@link ResourceReader}.
	 * @param in the resource reader to load the trigger from
	 * @throws IOException if there is an I/O error during reading the trigger from the resource 
	 */
	public CreateCalledMethodTree(ResourceReader in) throws IOException {
	}

	/**
	 * No state, so all instances are equal and only the type matters.
	 */
	public boolean equals(Object anObject) {
		return anObject instanceof CreateCalledMethodTree;
	}

	public int hashCode() {
		// The constant text yields one shared hash code, consistent with equals. Changing the text
		// changes it.
		return toString().hashCode();
	}

	public String toString() {
		return "called method tree for the performance hotspot trace";
	}

	/**
	 * Nothing is written, mirroring the empty reader constructor.
	 */
	public void write(ResourceWriter out) throws IOException {
	}
}
