/*
 * Stands for the detailed socket statistic provider of the network I/O trace as a stateless
 * resource name element. It carries no serialized data.
 */
package com.sap.jvm.profiling.presentation.typed.net;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateDetailedSocketStatisticProvider implements
		ResourceNameElement {
	private static final String TAG = "create detailed socket statistic provider for the network io trace";

	public String getTag() {
		return TAG;
	}

	public CreateDetailedSocketStatisticProvider() {
	}

	public CreateDetailedSocketStatisticProvider(ResourceReader reader)
			throws IOException {
	}

	public boolean equals(Object obj) {
		return obj instanceof CreateDetailedSocketStatisticProvider;
	}

	/**
	 * Derived from the constant toString text, so each instance gets the same hash, consistent
	 * with equals accepting any instance of this class.
	 */
	public int hashCode() {
		return this.toString().hashCode();
	}

	public String toString() {
		return "detailed socket statistic provider for the network I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException {
	}
}
