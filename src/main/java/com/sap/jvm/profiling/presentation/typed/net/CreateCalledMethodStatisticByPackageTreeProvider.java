/*
 * Stateless resource name element that names a called method statistic by package tree provider
 * for the network I/O trace. Its tag and text are fixed, equality depends on the type alone, and
 * write and the reader constructor exchange no data.
 */
package com.sap.jvm.profiling.presentation.typed.net;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

final public class CreateCalledMethodStatisticByPackageTreeProvider implements
		ResourceNameElement {
	private final static String TAG = "create called method statistic by package tree provider for the network io trace";

	public String getTag() {
		return TAG;
	}

	public CreateCalledMethodStatisticByPackageTreeProvider() {
	}

	public CreateCalledMethodStatisticByPackageTreeProvider(ResourceReader reader)
			throws IOException {
	}

	public boolean equals(Object obj) {
		return obj instanceof CreateCalledMethodStatisticByPackageTreeProvider;
	}

	public int hashCode() {
		// One hash for all instances, taken from the constant toString text.
		return toString().hashCode();
	}

	public String toString() {
		return "called method statistic by paqckage tree provider for the network I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException {
	}
}
