/*
 * Stateless resource name element that marks a calling method statistic grouped by class for the
 * network I/O trace. Neither the reader constructor nor write touches the stream, so the element
 * serializes to nothing. Every instance equals every other, and hashCode uses the constant
 * toString text, so all instances share one hash.
 */
package com.sap.jvm.profiling.controller.impl.model.net.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingMethodStatisticByClassController implements ResourceNameElement {
	
	private static final String TAG = "create calling method statistic by class controller for the network I/O trace";

	public String getTag() {
		return TAG;
	}

	public CreateCallingMethodStatisticByClassController() { }
	public CreateCallingMethodStatisticByClassController(final ResourceReader reader) throws IOException { }

	@Override
	public boolean equals(final Object obj) {
		return (obj instanceof CreateCallingMethodStatisticByClassController);
	}
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return "a calling method statistic by class controller for the network I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException { }

}
