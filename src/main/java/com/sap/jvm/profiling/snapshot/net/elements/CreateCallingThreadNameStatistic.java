/*
 * Names a request for a calling thread name statistic from the network I/O trace, as a stateless
 * resource name element. With nothing to vary, equality is by class and the hash is that of a
 * fixed string, so any two instances are interchangeable. write emits no data and the reader
 * constructor reads none, so the serialized form is empty.
 */
package com.sap.jvm.profiling.snapshot.net.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingThreadNameStatistic implements ResourceNameElement {
	private static final String TAG = "create calling thread name statistic for the network I/O trace";

	public String getTag() {
		return TAG;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#equals(java.lang.Object)
	 */
	public boolean equals(final Object obj) {
		// An object equals this one exactly when it is of the same class; null gives false.
		return obj instanceof CreateCallingThreadNameStatistic;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#toString()
	 */
	public String toString() {
		return "calling thread name statistic for the network I/O trace";
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#hashCode()
	 */
	public int hashCode() {
		// Built from the constant display text, so all instances share one hash, as class-only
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

	public CreateCallingThreadNameStatistic() {
		; // default implementation ignored
	}

	/**
	 * Reads no input, mirroring the empty write so the reader stays aligned.
	 */
	public CreateCallingThreadNameStatistic(final ResourceReader in) throws IOException {
		; // default implementation ignored
	}
}
