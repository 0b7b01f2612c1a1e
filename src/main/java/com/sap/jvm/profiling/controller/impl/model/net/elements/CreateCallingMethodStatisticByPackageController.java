/*
 * Stateless resource name element that marks a calling method statistic grouped by package for the
 * network I/O trace. Since the class has no fields, the reader constructor and write leave the
 * stream untouched, giving an empty serialized form. All instances compare equal and hash to the
 * value derived from the constant toString text.
 */
package com.sap.jvm.profiling.controller.impl.model.net.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingMethodStatisticByPackageController implements ResourceNameElement {
	
	private static final String TAG = "create calling method statistic by package controller for the network I/O trace";

	public String getTag() {
		return TAG;
	}

	public CreateCallingMethodStatisticByPackageController() { }
	public CreateCallingMethodStatisticByPackageController(final ResourceReader reader) throws IOException { }

	@Override
	public boolean equals(final Object obj) {
		return (obj instanceof CreateCallingMethodStatisticByPackageController);
	}
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return "a calling method statistic by package controller for the network I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException { }

}
