/*
 * Stateless resource name element that names a called method statistic by class provider for the
 * network I/O trace. Its tag and text are constant, equality depends on the type, and its
 * serialized form is empty.
 */
package com.sap.jvm.profiling.presentation.typed.net;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

final public class CreateCalledMethodStatisticByClassProvider implements
		ResourceNameElement {
	private final static String TAG = "create called method statistic by class provider for the network io trace";

	public String getTag() {
		return TAG;
	}

	public CreateCalledMethodStatisticByClassProvider() {
	}

	/**
	 * Consumes nothing, as write produces nothing; adding a field would mean changing both
	 * together.
	 */
	public CreateCalledMethodStatisticByClassProvider(ResourceReader reader)
			throws IOException {
	}

	public boolean equals(Object obj) {
		return obj instanceof CreateCalledMethodStatisticByClassProvider;
	}

	public int hashCode() {
		return toString().hashCode();
	}

	public String toString() {
		return "called method statistic by class provider for the network I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException {
	}
}
