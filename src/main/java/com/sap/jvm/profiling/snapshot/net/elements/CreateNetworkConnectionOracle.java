/*
 * Names a request for a network connection oracle built from the network I/O trace, as a stateless
 * resource name element. It has no fields, so every instance equals every other and all share one
 * hash from the fixed display text. Serialization is empty in both directions, so write and the
 * reader constructor must be changed together if state is added.
 */
package com.sap.jvm.profiling.snapshot.net.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateNetworkConnectionOracle implements ResourceNameElement {
	private static final String TAG = "create network connection oracle for the network io trace";

	public String getTag() {
		return TAG;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#equals(java.lang.Object)
	 */
	public boolean equals(final Object obj) {
		// No state to compare, so class membership alone determines equality; null returns false.
		return obj instanceof CreateNetworkConnectionOracle;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#toString()
	 */
	public String toString() {
		return "a network connection oracle for the network I/O trace";
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#hashCode()
	 */
	public int hashCode() {
		// The hash of the constant toString text, identical across instances and therefore
		// consistent with equals.
		return toString().hashCode();
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#write(com.sap.jvm.profiling.resource.ResourceWriter)
	 */
	public void write(final ResourceWriter out) throws IOException {
		; // nothing to do
	}

	public CreateNetworkConnectionOracle() {
		; // default implementation ignored
	}

	/**
	 * Consumes nothing from the reader, as write produces nothing.
	 */
	public CreateNetworkConnectionOracle(final ResourceReader in) throws IOException {
		; // default implementation ignored
	}
}
