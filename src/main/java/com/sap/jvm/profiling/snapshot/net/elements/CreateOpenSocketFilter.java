/*
 * Names a request for an open socket filter built from the network I/O trace, as a resource name
 * element with no parameters. Because it stores nothing, equality is by class and the hash comes
 * from constant text, so every instance is interchangeable. write emits no data and the reader
 * constructor consumes none.
 */
package com.sap.jvm.profiling.snapshot.net.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateOpenSocketFilter implements ResourceNameElement {
	private static final String TAG = "create open socket filter for the network io trace";

	public String getTag() {
		return TAG;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#equals(java.lang.Object)
	 */
	public boolean equals(final Object obj) {
		// Any instance of this class is equal to any other; null fails instanceof and gives false.
		return obj instanceof CreateOpenSocketFilter;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#toString()
	 */
	public String toString() {
		return "an open socket filter for the network I/O trace";
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#hashCode()
	 */
	public int hashCode() {
		// One shared hash from the fixed display text, consistent with class-only equality.
		return toString().hashCode();
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#write(com.sap.jvm.profiling.resource.ResourceWriter)
	 */
	public void write(final ResourceWriter out) throws IOException {
		; // nothing to do
	}

	public CreateOpenSocketFilter() {
		; // default implementation ignored
	}

	/**
	 * Reads nothing, in step with the empty write.
	 */
	public CreateOpenSocketFilter(final ResourceReader in) throws IOException {
		; // default implementation ignored
	}
}
