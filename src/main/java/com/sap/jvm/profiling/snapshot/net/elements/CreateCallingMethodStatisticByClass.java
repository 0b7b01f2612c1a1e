/*
 * Names a request for a calling method statistic grouped by class from the network I/O trace, as a
 * stateless resource name element. All instances compare equal and share a hash taken from the
 * fixed display text. Writing emits nothing and the reader constructor consumes nothing, so the
 * two stay aligned.
 */
package com.sap.jvm.profiling.snapshot.net.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingMethodStatisticByClass implements ResourceNameElement {
	private static final String TAG = "create calling method statistic by class for the network I/O trace";

	public String getTag() {
		return TAG;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#equals(java.lang.Object)
	 */
	public boolean equals(final Object obj) {
		// There are no fields to compare, so equality is decided by class alone; null is not an
		// instance and gives false.
		return obj instanceof CreateCallingMethodStatisticByClass;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#toString()
	 */
	public String toString() {
		return "calling method statistic by class for the network I/O trace";
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#hashCode()
	 */
	public int hashCode() {
		// Same value for every instance, because toString returns a constant; this keeps hashCode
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

	public CreateCallingMethodStatisticByClass() {
		; // default implementation ignored
	}

	/**
	 * Takes no data from in, consistent with write producing none.
	 */
	public CreateCallingMethodStatisticByClass(final ResourceReader in) throws IOException {
		; // default implementation ignored
	}
}
