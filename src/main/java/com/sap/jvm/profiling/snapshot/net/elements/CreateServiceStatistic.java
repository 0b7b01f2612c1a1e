/*
 * Names a request for a service statistic from the network I/O trace, as a stateless resource name
 * element. Without fields, it makes all instances equal, and their common hash is that of a fixed
 * display string. The element serializes to nothing: write adds no data and the reader constructor
 * reads none, so the two stay aligned.
 */
package com.sap.jvm.profiling.snapshot.net.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateServiceStatistic implements ResourceNameElement {
	private static final String TAG = "create service statistic for the network io trace";

	public String getTag() {
		return TAG;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#equals(java.lang.Object)
	 */
	public boolean equals(final Object obj) {
		// Equality by class only; null is not an instance and gives false.
		return obj instanceof CreateServiceStatistic;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#toString()
	 */
	public String toString() {
		return "service statistic for the network io trace";
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#hashCode()
	 */
	public int hashCode() {
		// Same value for every instance, from the constant toString text, as equals requires.
		return toString().hashCode();
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#write(com.sap.jvm.profiling.resource.ResourceWriter)
	 */
	public void write(final ResourceWriter out) throws IOException {
		; // nothing to do
	}

	public CreateServiceStatistic() {
		; // default implementation ignored
	}

	/**
	 * Consumes no input, matching the empty write.
	 */
	public CreateServiceStatistic(final ResourceReader in) throws IOException {
		; // default implementation ignored
	}
}
