package com.sap.jvm.profiling.snapshot.io.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * This resource name element creates a called method statistic by package tree
 * for the I/O trace.
 */
public final class CreateCalledMethodStatisticByPackageTree implements
		ResourceNameElement {
	private static final String TAG = "create called method statistic by package tree for the io trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * Creates a CreateCalledMethodStatisticByPackageTree.
	 */
	public CreateCalledMethodStatisticByPackageTree() {
		super();
	}

	/**
	 * Creates a CreateCalledMethodStatisticByPackageTree from the given reader.
	 * 
	 * @param reader
	 *            Reader.
	 * @throws IOException
	 */
	public CreateCalledMethodStatisticByPackageTree(ResourceReader reader)
			throws IOException {
		// Reads nothing, matching write, which stores no data. If state is ever added, this
		// constructor and write must change together.
		super();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateCalledMethodStatisticByPackageTree;
	}

	@Override
	public int hashCode() {
		// Instances hold no state and are all equal, so the hash is a per-class constant taken
		// from toString.
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "called method statistic by package tree for the I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException {
	}
}
