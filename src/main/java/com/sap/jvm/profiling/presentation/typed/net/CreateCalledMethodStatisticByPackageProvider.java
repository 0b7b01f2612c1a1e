/*
 * Stateless resource name element that names a called method statistic by package provider for the
 * network I/O trace. Every instance is equal to every other and carries no serialized data.
 */
package com.sap.jvm.profiling.presentation.typed.net;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

final public class CreateCalledMethodStatisticByPackageProvider implements
		ResourceNameElement {
	private final static String TAG = "create called method statistic by package provider for the network io trace";

	public String getTag() {
		return TAG;
	}

	public CreateCalledMethodStatisticByPackageProvider() {
	}

	public CreateCalledMethodStatisticByPackageProvider(ResourceReader reader)
			throws IOException {
	}

	public boolean equals(Object obj) {
		return obj instanceof CreateCalledMethodStatisticByPackageProvider;
	}

	public int hashCode() {
		// The hash of the toString text, so it changes if that text is edited.
		return toString().hashCode();
	}

	public String toString() {
		return "called method statistic by paqckage provider for the network I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException {
	}
}
