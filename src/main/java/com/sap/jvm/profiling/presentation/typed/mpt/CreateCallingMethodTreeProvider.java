/*
 * Stateless resource name element that names a calling method tree provider for the method
 * parameter trace. It has no fields, so every instance is equal to every other and serializes to
 * nothing.
 */
package com.sap.jvm.profiling.presentation.typed.mpt;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

final public class CreateCallingMethodTreeProvider implements ResourceNameElement {
	private static final String TAG = "create calling method tree provider for the method parameter trace";

	public String getTag() {
		return TAG;
	}

	public CreateCallingMethodTreeProvider() {
	}

	public CreateCallingMethodTreeProvider(ResourceReader reader)
			throws IOException {
	}

	public boolean equals(Object obj) {
		return obj instanceof CreateCallingMethodTreeProvider;
	}

	public int hashCode() {
		// The hash comes from the fixed toString text, so all instances share one hash, as
		// type-only equality requires.
		return toString().hashCode();
	}

	public String toString() {
		return "calling method tree provider for the method parameter trace";
	}

	public void write(ResourceWriter writer) throws IOException {
	}
}
