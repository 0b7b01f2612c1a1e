/*
 * Names a request for a calling method statistic from the network I/O trace, as a resource name
 * element without parameters. No state is kept: equality and hash depend only on the class and its
 * fixed text. The write method and the reader constructor both handle zero data, so the serialized
 * form is empty.
 */
package com.sap.jvm.profiling.snapshot.net.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingMethodStatistic implements ResourceNameElement {
	private static final String TAG = "create calling method statistic for the network I/O trace";

	public String getTag() {
		return TAG;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#equals(java.lang.Object)
	 */
	public boolean equals(final Object obj) {
		// Instances are equal whenever the other object is of this class; null or any other type
		// gives false.
		return obj instanceof CreateCallingMethodStatistic;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#toString()
	 */
	public String toString() {
		return "calling method statistic for the network I/O trace";
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#hashCode()
	 */
	public int hashCode() {
		// Uses the hash of the fixed toString text, the same for every instance, so it agrees with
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

	public CreateCallingMethodStatistic() {
		; // default implementation ignored
	}

	/**
	 * Reads nothing, keeping the reader aligned with the empty write.
	 */
	public CreateCallingMethodStatistic(final ResourceReader in) throws IOException {
		; // default implementation ignored
	}
}
