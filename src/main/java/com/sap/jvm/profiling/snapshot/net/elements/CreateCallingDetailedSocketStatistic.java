/*
 * Names a request for a calling detailed socket statistic from the network I/O trace, as a
 * stateless resource name element. Any two instances are equal and hash alike. Serialization is
 * empty in both directions: write emits nothing and the reader constructor consumes nothing.
 */
package com.sap.jvm.profiling.snapshot.net.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingDetailedSocketStatistic implements ResourceNameElement {
	/**
	 * The tag spells "io" while toString spells "I/O". They are independent strings, so changing
	 * one does not alter the other.
	 */
	private static final String TAG = "create calling detailed socket statistic for the network io trace";

	public String getTag() {
		return TAG;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#equals(java.lang.Object)
	 */
	public boolean equals(final Object obj) {
		// Only the runtime class decides equality, since the element has no fields; null yields
		// false.
		return obj instanceof CreateCallingDetailedSocketStatistic;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#toString()
	 */
	public String toString() {
		return "calling detailed socket statistic for the network I/O trace";
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#hashCode()
	 */
	public int hashCode() {
		// The hash comes from the fixed toString text, so it is the same for all instances, as
		// equals requires.
		return toString().hashCode();
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#write(com.sap.jvm.profiling.resource.ResourceWriter)
	 */
	public void write(final ResourceWriter out) throws IOException {
		; // nothing to do
	}

	public CreateCallingDetailedSocketStatistic() {
		; // default implementation ignored
	}

	/**
	 * Consumes no input, staying in step with the empty write.
	 */
	public CreateCallingDetailedSocketStatistic(final ResourceReader in) throws IOException {
		; // default implementation ignored
	}
}
