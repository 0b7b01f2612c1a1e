/*
 * Names a request for a calling method tree from the network I/O trace, as a parameterless
 * resource name element. It has no fields: instances are equal by class and share a hash of the
 * fixed display text. The write method emits no data and the reader constructor reads none, so the
 * two stay in step.
 */
package com.sap.jvm.profiling.snapshot.net.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingMethodTree implements ResourceNameElement {
	private static final String TAG = "create calling method tree for the network io trace";

	public String getTag() {
		return TAG;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#equals(java.lang.Object)
	 */
	public boolean equals(final Object obj) {
		// There is nothing to compare beyond the class; null fails instanceof and returns false.
		return obj instanceof CreateCallingMethodTree;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#toString()
	 */
	public String toString() {
		return "calling method tree for the network I/O trace";
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#hashCode()
	 */
	public int hashCode() {
		// Constant text means a constant hash across all instances, which matches equals.
		return toString().hashCode();
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#write(com.sap.jvm.profiling.resource.ResourceWriter)
	 */
	public void write(final ResourceWriter out) throws IOException {
		; // nothing to do
	}

	public CreateCallingMethodTree() {
		; // default implementation ignored
	}

	/**
	 * Reads nothing, in step with write emitting nothing.
	 */
	public CreateCallingMethodTree(final ResourceReader in) throws IOException {
		; // default implementation ignored
	}
}
