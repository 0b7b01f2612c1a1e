/*
 * Stateless resource name element that names a method invocation statistic provider for the method
 * parameter trace. getTag and toString return fixed texts, any two instances are equal, and
 * neither write nor the reader constructor moves any bytes.
 */
package com.sap.jvm.profiling.presentation.typed.mpt;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

final public class CreateMethodInvocationStatisticProvider implements
		ResourceNameElement {
	private static final String TAG = "create method invocation statistic provider for the method parameter trace";

	public String getTag() {
		return TAG;
	}

	public CreateMethodInvocationStatisticProvider() {
	}

	/**
	 * Consumes nothing from the reader, in step with write, which emits nothing.
	 */
	public CreateMethodInvocationStatisticProvider(ResourceReader reader)
			throws IOException {
	}

	public boolean equals(Object obj) {
		return obj instanceof CreateMethodInvocationStatisticProvider;
	}

	public int hashCode() {
		return toString().hashCode();
	}

	public String toString() {
		return "create method invocation statistic provider for the method parameter trace";
	}

	public void write(ResourceWriter writer) throws IOException {
	}
}
