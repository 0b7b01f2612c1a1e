/*
 * Stateless resource name element that names a parameter values statistic provider. Unlike the
 * others in this package, its tag and text leave out the trace name, and any two instances compare
 * equal.
 */
package com.sap.jvm.profiling.presentation.typed.mpt;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

final public class CreateParameterValuesStatisticProvider implements
		ResourceNameElement {
	private static final String TAG = "create parameter values statistic provider";

	public String getTag() {
		return TAG;
	}

	public CreateParameterValuesStatisticProvider() {
	}

	/**
	 * Reads no bytes, since write writes none; the two must stay in step.
	 */
	public CreateParameterValuesStatisticProvider(ResourceReader reader)
			throws IOException {
	}

	public boolean equals(Object obj) {
		return obj instanceof CreateParameterValuesStatisticProvider;
	}

	public int hashCode() {
		return toString().hashCode();
	}

	public String toString() {
		return "create parameter values statistic provider";
	}

	public void write(ResourceWriter writer) throws IOException {
	}
}
