/*
 * Names a request for a socket statistic from the network I/O trace, as a parameterless resource
 * name element. It stores nothing, so equality is by class and the hash is that of constant text,
 * making all instances interchangeable. Writing and reading carry no data, and write and the
 * reader constructor stay matched.
 */
package com.sap.jvm.profiling.snapshot.net.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateSocketStatistic implements ResourceNameElement {
	private static final String TAG = "create socket statistic for the network io trace";

	public String getTag() {
		return TAG;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#equals(java.lang.Object)
	 */
	public boolean equals(final Object obj) {
		// Any two instances of this class are equal; null fails instanceof and gives false.
		return obj instanceof CreateSocketStatistic;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#toString()
	 */
	public String toString() {
		return "socket statistic for the network io trace";
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#hashCode()
	 */
	public int hashCode() {
		// All instances share the hash of the constant display text, which matches class-only
		// equality.
		return toString().hashCode();
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#write(com.sap.jvm.profiling.resource.ResourceWriter)
	 */
	public void write(final ResourceWriter out) throws IOException {
		; // nothing to do
	}

	public CreateSocketStatistic() {
		; // default implementation ignored
	}

	/**
	 * Reads nothing, mirroring write, which emits nothing.
	 */
	public CreateSocketStatistic(final ResourceReader in) throws IOException {
		; // default implementation ignored
	}
}
