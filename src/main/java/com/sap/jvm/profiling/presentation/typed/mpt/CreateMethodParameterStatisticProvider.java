/*
 * Stateless resource name element that names a method parameter statistic provider for the method
 * parameter trace. With no fields, equality depends on the type alone and the serialized form is
 * empty.
 */
package com.sap.jvm.profiling.presentation.typed.mpt;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

final public class CreateMethodParameterStatisticProvider implements
		ResourceNameElement {
	private static final String TAG = "create method parameter statistic provider for the method parameter trace";

	public String getTag() {
		return TAG;
	}

	public CreateMethodParameterStatisticProvider() {
	}

	public CreateMethodParameterStatisticProvider(ResourceReader reader)
			throws IOException {
	}

	public boolean equals(Object obj) {
		return obj instanceof CreateMethodParameterStatisticProvider;
	}

	public int hashCode() {
		// The hash comes from the constant toString text, so every instance hashes alike, as
		// equals requires.
		return toString().hashCode();
	}

	public String toString() {
		return "create method parameter statistic provider for the method parameter trace";
	}

	public void write(ResourceWriter writer) throws IOException {
	}
}
