package com.sap.jvm.profiling.snapshot.io.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * This resource name element creates a called method tree for the I/O trace.
 */
public final class CreateCalledMethodTree implements ResourceNameElement {
	private static final String TAG = "create called method tree for the io trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * Creates a CreateCalledMethodTree.
	 */
	public CreateCalledMethodTree() {
		super();
	}

	/**
	 * Creates a CreateCalledMethodTree from the given reader.
	 * 
	 * @param reader
	 *            Reader.
	 * @throws IOException
	 */
	public CreateCalledMethodTree(ResourceReader reader) throws IOException {
		// Reads nothing, because write stores no data. If state is ever added, both must change
		// together.
		super();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateCalledMethodTree;
	}

	@Override
	public int hashCode() {
		// All instances are equal, so the hash is a constant derived from the toString text.
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "called method tree for the I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException {
	}
}
