/*
 * Names a request for a calling thread id statistic from the network I/O trace, as a parameterless
 * resource name element. No fields are kept, so all instances compare equal and share the hash of
 * the fixed display text. Serialization writes and reads no data, and the write method and reader
 * constructor must change together if state is ever added.
 */
package com.sap.jvm.profiling.snapshot.net.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingThreadIdStatistic implements ResourceNameElement {
	private static final String TAG = "create calling thread id statistic for the network I/O trace";

	public String getTag() {
		return TAG;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#equals(java.lang.Object)
	 */
	public boolean equals(final Object obj) {
		// Equality depends only on the class; null is never an instance and yields false.
		return obj instanceof CreateCallingThreadIdStatistic;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#toString()
	 */
	public String toString() {
		return "calling thread id statistic for the network I/O trace";
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#hashCode()
	 */
	public int hashCode() {
		// Every instance gets the same hash from the constant toString text, matching equals.
		return toString().hashCode();
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#write(com.sap.jvm.profiling.resource.ResourceWriter)
	 */
	public void write(final ResourceWriter out) throws IOException {
		; // nothing to do
	}

	public CreateCallingThreadIdStatistic() {
		; // default implementation ignored
	}

	/**
	 * Consumes nothing, as write emits nothing.
	 */
	public CreateCallingThreadIdStatistic(final ResourceReader in) throws IOException {
		; // default implementation ignored
	}
}
