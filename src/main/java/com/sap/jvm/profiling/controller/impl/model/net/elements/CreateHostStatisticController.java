/*
 * Stateless resource name element that marks a host statistic controller for the network I/O
 * trace. It stores nothing, so it reads nothing from the reader and writes nothing to the writer.
 * Every instance equals every other, and the hash comes from the fixed toString text, consistent
 * with equals.
 */
package com.sap.jvm.profiling.controller.impl.model.net.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateHostStatisticController implements ResourceNameElement {

	private static final String TAG = "create host statistic controller for the network io trace";

	public String getTag() {
		return TAG;
	}
	
	public CreateHostStatisticController() {}
	public CreateHostStatisticController(final ResourceReader reader) throws IOException { }

	@Override
	public boolean equals(final Object obj) {
		return (obj instanceof CreateHostStatisticController);
	}
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return "a host statistic controller for the network I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException { }

}
