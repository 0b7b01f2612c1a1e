/*
 * Names a request for a calling method statistic grouped by package tree from the network I/O
 * trace, as a stateless resource name element. All instances are equal, and their common hash
 * comes from the fixed display string. Writing and reading carry no payload, so the element
 * serializes to nothing beyond what its caller records.
 */
package com.sap.jvm.profiling.snapshot.net.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingMethodStatisticByPackageTree implements ResourceNameElement {
	private static final String TAG = "create calling method statistic by package tree for the network I/O trace";

	public String getTag() {
		return TAG;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#equals(java.lang.Object)
	 */
	public boolean equals(final Object obj) {
		// Equal to any object of this class and to nothing else; null yields false.
		return obj instanceof CreateCallingMethodStatisticByPackageTree;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#toString()
	 */
	public String toString() {
		return "calling method statistic by package tree for the network I/O trace";
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#hashCode()
	 */
	public int hashCode() {
		// One hash for every instance, derived from the constant toString result, in line with the
		// class-only equals.
		return toString().hashCode();
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#write(com.sap.jvm.profiling.resource.ResourceWriter)
	 */
	public void write(final ResourceWriter out) throws IOException {
		; // nothing to do
	}

	public CreateCallingMethodStatisticByPackageTree() {
		; // default implementation ignored
	}

	/**
	 * Consumes nothing from the reader, mirroring the empty write.
	 */
	public CreateCallingMethodStatisticByPackageTree(final ResourceReader in) throws IOException {
		; // default implementation ignored
	}
}
