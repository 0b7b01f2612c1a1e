/*
 * Names a request for a socket latency statistic from the network I/O trace, as a resource name
 * element with no parameters. Having no state, it treats any two instances as equal, and both hash
 * from the constant display text. write emits nothing and the reader constructor reads nothing, so
 * the serialized form is empty and the two must change together.
 */
package com.sap.jvm.profiling.snapshot.net.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateSocketLatencyStatistic implements ResourceNameElement {
	private static final String TAG = "create socket latency statistic for the network io trace";

	public String getTag() {
		return TAG;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#equals(java.lang.Object)
	 */
	public boolean equals(final Object obj) {
		// Only the class matters for equality; null and other types give false.
		return obj instanceof CreateSocketLatencyStatistic;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#toString()
	 */
	public String toString() {
		return "socket latency statistic for the network io trace";
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#hashCode()
	 */
	public int hashCode() {
		// The hash of the fixed toString text is the same for all instances, consistent with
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

	public CreateSocketLatencyStatistic() {
		; // default implementation ignored
	}

	/**
	 * Takes nothing from in, in step with the empty write.
	 */
	public CreateSocketLatencyStatistic(final ResourceReader in) throws IOException {
		; // default implementation ignored
	}
}
