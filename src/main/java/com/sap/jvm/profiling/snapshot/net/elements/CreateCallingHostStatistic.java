/*
 * Names a request for a calling host statistic from the network I/O trace, as a parameterless
 * resource name element. Lacking fields, it treats all instances as one value for equals and
 * hashCode. It serializes to nothing, so reading it back takes nothing from the reader.
 */
package com.sap.jvm.profiling.snapshot.net.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingHostStatistic implements ResourceNameElement {
	private static final String TAG = "create calling host statistic for the network I/O trace";

	public String getTag() {
		return TAG;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#equals(java.lang.Object)
	 */
	public boolean equals(final Object obj) {
		// Class-only equality: every instance equals every other, and null is rejected by
		// instanceof.
		return obj instanceof CreateCallingHostStatistic;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#toString()
	 */
	public String toString() {
		return "calling host statistic for the network I/O trace";
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#hashCode()
	 */
	public int hashCode() {
		// Derived from the constant display string, so all instances share one hash, matching
		// equals.
		return toString().hashCode();
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#write(com.sap.jvm.profiling.resource.ResourceWriter)
	 */
	public void write(final ResourceWriter out) throws IOException {
		// Must stay empty as long as the reader constructor reads nothing, or the two would fall
		// out of step.
		; // nothing to do
	}

	public CreateCallingHostStatistic() {
		; // default implementation ignored
	}

	/**
	 * Nothing is read, mirroring write.
	 */
	public CreateCallingHostStatistic(final ResourceReader in) throws IOException {
		; // default implementation ignored
	}
}
