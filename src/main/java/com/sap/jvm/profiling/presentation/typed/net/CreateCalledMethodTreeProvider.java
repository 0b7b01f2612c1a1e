/*
 * Stateless resource name element that names a called method tree provider for the network I/O
 * trace. All instances are equal by type and share an empty serialized form.
 */
package com.sap.jvm.profiling.presentation.typed.net;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

final public class CreateCalledMethodTreeProvider implements
		ResourceNameElement {
	private final static String TAG = "create called method tree provider for the network io trace";

	public String getTag() {
		return TAG;
	}

	public CreateCalledMethodTreeProvider() {
	}

	public CreateCalledMethodTreeProvider(ResourceReader reader)
			throws IOException {
	}

	public boolean equals(Object obj) {
		return obj instanceof CreateCalledMethodTreeProvider;
	}

	public int hashCode() {
		// Hashes the constant toString text, so every instance yields the same value.
		return toString().hashCode();
	}

	public String toString() {
		return "called method tree provider for the network I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException {
	}
}
