/*
 * Stateless resource name element that marks a calling method statistic grouped by package tree
 * for the network I/O trace. With no fields to store, the reader constructor consumes nothing and
 * write emits nothing. Every instance equals every other, and hashCode returns the hash of the
 * same constant toString text, which keeps it consistent with equals.
 */
package com.sap.jvm.profiling.controller.impl.model.net.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingMethodStatisticByPackageTreeController implements ResourceNameElement {
	
	private static final String TAG = "create calling method statistic by package tree controller for the network I/O trace";

	public String getTag() {
		return TAG;
	}

	public CreateCallingMethodStatisticByPackageTreeController() { }
	public CreateCallingMethodStatisticByPackageTreeController(final ResourceReader reader) throws IOException { }

	@Override
	public boolean equals(final Object obj) {
		return (obj instanceof CreateCallingMethodStatisticByPackageTreeController);
	}
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return "a calling method statistic by package tree controller for the network I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException { }

}
