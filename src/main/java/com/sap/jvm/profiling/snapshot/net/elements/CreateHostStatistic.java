/*
 * Names a request for a host statistic from the network I/O trace, as a parameterless resource
 * name element. All instances are equal and share a hash of the constant display text, because no
 * fields exist. Writing and reading both handle zero data, so the serialized element adds nothing
 * to the stream.
 */
package com.sap.jvm.profiling.snapshot.net.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateHostStatistic implements ResourceNameElement {
	private static final String TAG = "create host statistic for the network io trace";

	public String getTag() {
		return TAG;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#equals(java.lang.Object)
	 */
	public boolean equals(final Object obj) {
		// Equal to any object of this class; null or another type gives false.
		return obj instanceof CreateHostStatistic;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#toString()
	 */
	public String toString() {
		return "host statistic for the network io trace";
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#hashCode()
	 */
	public int hashCode() {
		// Constant display text means every instance has the same hash, matching equals.
		return toString().hashCode();
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#write(com.sap.jvm.profiling.resource.ResourceWriter)
	 */
	public void write(final ResourceWriter out) throws IOException {
		; // nothing to do
	}

	public CreateHostStatistic() {
		; // default implementation ignored
	}

	/**
	 * Reads nothing, keeping the reader in step with write emitting nothing.
	 */
	public CreateHostStatistic(final ResourceReader in) throws IOException {
		; // default implementation ignored
	}
}
