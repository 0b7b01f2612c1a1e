/*
 * Names a request for a called thread name statistic from the network I/O trace, as a resource
 * name element with no parameters. It holds no fields, so all instances are interchangeable.
 * Equality and hashing depend only on the class, and the write/read pair carries no data.
 */
package com.sap.jvm.profiling.snapshot.net.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCalledThreadNameStatistic implements ResourceNameElement {
	private static final String TAG = "create called thread name statistic for the network io trace";

	public String getTag() {
		return TAG;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#equals(java.lang.Object)
	 */
	public boolean equals(final Object obj) {
		// Equality is by class alone because there is no state to compare; a null argument fails
		// instanceof and gives false.
		return obj instanceof CreateCalledThreadNameStatistic;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#toString()
	 */
	public String toString() {
		return "called thread name statistic for the network I/O trace";
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#hashCode()
	 */
	public int hashCode() {
		// The constant display text gives every instance the same hash, which is consistent with
		// the class-only equals.
		return toString().hashCode();
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#write(com.sap.jvm.profiling.resource.ResourceWriter)
	 */
	public void write(final ResourceWriter out) throws IOException {
		; // nothing to do
	}

	public CreateCalledThreadNameStatistic() {
		; // default implementation ignored
	}

	/**
	 * Reads nothing from in, matching write, which emits nothing, so the reader's position is left
	 * unchanged.
	 */
	public CreateCalledThreadNameStatistic(final ResourceReader in) throws IOException {
		; // default implementation ignored
	}
}
