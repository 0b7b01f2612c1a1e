/*
 * Names a request for a detailed socket statistic from the network I/O trace, as a resource name
 * element without parameters. Having no fields, it treats every instance as equal and hashes from
 * constant display text. Its serialized form is empty: write emits nothing, and the reader
 * constructor takes nothing from the reader.
 */
package com.sap.jvm.profiling.snapshot.net.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateDetailedSocketStatistic implements ResourceNameElement {
	private static final String TAG = "create detailed socket statistic for the network io trace";

	public String getTag() {
		return TAG;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#equals(java.lang.Object)
	 */
	public boolean equals(final Object obj) {
		// Class alone decides equality, because nothing else distinguishes instances; null yields
		// false.
		return obj instanceof CreateDetailedSocketStatistic;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#toString()
	 */
	public String toString() {
		return "detailed socket statistic for the network io trace";
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#hashCode()
	 */
	public int hashCode() {
		// The constant toString text gives one shared hash for all instances, keeping it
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

	public CreateDetailedSocketStatistic() {
		; // default implementation ignored
	}

	/**
	 * Takes nothing from in, matching the empty write.
	 */
	public CreateDetailedSocketStatistic(final ResourceReader in) throws IOException {
		; // default implementation ignored
	}
}
