/*
 * Names a request for a calling socket statistic from the network I/O trace, as a stateless
 * resource name element. Equality and hashing depend only on the class and its fixed display text,
 * so all instances are interchangeable. Nothing is written or read when it is serialized, and
 * write and the reader constructor must stay matched.
 */
package com.sap.jvm.profiling.snapshot.net.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingSocketStatistic implements ResourceNameElement {
	private static final String TAG = "create calling socket statistic for the network io trace";

	public String getTag() {
		return TAG;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#equals(java.lang.Object)
	 */
	public boolean equals(final Object obj) {
		// Any instance equals any other of this class; null fails instanceof and gives false.
		return obj instanceof CreateCallingSocketStatistic;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#toString()
	 */
	public String toString() {
		return "calling socket statistic for the network I/O trace";
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#hashCode()
	 */
	public int hashCode() {
		// Hash of the constant text, identical for all instances, which keeps it in line with
		// equals.
		return toString().hashCode();
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#write(com.sap.jvm.profiling.resource.ResourceWriter)
	 */
	public void write(final ResourceWriter out) throws IOException {
		; // nothing to do
	}

	public CreateCallingSocketStatistic() {
		; // default implementation ignored
	}

	/**
	 * Reads nothing, in step with write producing nothing.
	 */
	public CreateCallingSocketStatistic(final ResourceReader in) throws IOException {
		; // default implementation ignored
	}
}
