/*
 * Names a request for a calling method statistic grouped by package from the network I/O trace, as
 * a resource name element with no parameters. It carries no fields, so equals and hashCode depend
 * only on the class. Both write and the reader constructor handle no data, and the serialized form
 * stays empty.
 */
package com.sap.jvm.profiling.snapshot.net.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingMethodStatisticByPackage implements ResourceNameElement {
	private static final String TAG = "create calling method statistic by package for the network I/O trace";

	public String getTag() {
		return TAG;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#equals(java.lang.Object)
	 */
	public boolean equals(final Object obj) {
		// With no state, class membership alone decides equality; null gives false through
		// instanceof.
		return obj instanceof CreateCallingMethodStatisticByPackage;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#toString()
	 */
	public String toString() {
		return "calling method statistic by package for the network I/O trace";
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#hashCode()
	 */
	public int hashCode() {
		// All instances hash to the value of the constant display text, keeping hashCode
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

	public CreateCallingMethodStatisticByPackage() {
		; // default implementation ignored
	}

	/**
	 * Reads nothing from in, as write wrote nothing; adding a field would require changing both
	 * together.
	 */
	public CreateCallingMethodStatisticByPackage(final ResourceReader in) throws IOException {
		; // default implementation ignored
	}
}
