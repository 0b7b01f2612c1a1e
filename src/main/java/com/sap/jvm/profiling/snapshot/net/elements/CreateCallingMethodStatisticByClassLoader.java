/*
 * Names a request for a calling method statistic grouped by class loader from the network I/O
 * trace, as a parameterless resource name element. Because nothing distinguishes one instance from
 * another, equality is by class and the hash comes from constant text. Serialization is empty:
 * write adds nothing and the reader constructor reads nothing.
 */
package com.sap.jvm.profiling.snapshot.net.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingMethodStatisticByClassLoader implements ResourceNameElement {
	private static final String TAG = "create calling method statistic by class loader for the network I/O trace";

	public String getTag() {
		return TAG;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#equals(java.lang.Object)
	 */
	public boolean equals(final Object obj) {
		// Any instance of this class equals any other; null and other types are unequal.
		return obj instanceof CreateCallingMethodStatisticByClassLoader;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#toString()
	 */
	public String toString() {
		return "calling method statistic by class loader for the network I/O trace";
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#hashCode()
	 */
	public int hashCode() {
		// Hashing the fixed toString string yields one shared value for all instances, matching
		// class-only equality.
		return toString().hashCode();
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#write(com.sap.jvm.profiling.resource.ResourceWriter)
	 */
	public void write(final ResourceWriter out) throws IOException {
		; // nothing to do
	}

	public CreateCallingMethodStatisticByClassLoader() {
		; // default implementation ignored
	}

	/**
	 * No bytes are consumed, mirroring the empty write so the reader stays aligned.
	 */
	public CreateCallingMethodStatisticByClassLoader(final ResourceReader in) throws IOException {
		; // default implementation ignored
	}
}
