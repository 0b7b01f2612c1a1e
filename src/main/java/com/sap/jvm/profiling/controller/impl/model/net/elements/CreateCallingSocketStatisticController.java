/*
 * Stateless resource name element that marks a calling socket statistic controller for the network
 * I/O trace. With no fields, neither the reader constructor nor write touches the stream. Any two
 * instances are equal, and the hash of the constant toString text keeps hashCode in line with
 * equals.
 */
package com.sap.jvm.profiling.controller.impl.model.net.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingSocketStatisticController implements ResourceNameElement {
	
	private static final String TAG = "create calling socket statistic controller for the network io trace";

	public String getTag() {
		return TAG;
	}

	public CreateCallingSocketStatisticController() {}
	public CreateCallingSocketStatisticController(final ResourceReader reader) throws IOException { }
	
	@Override
	public boolean equals(final Object obj) {
		return (obj instanceof CreateCallingSocketStatisticController);
	}
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return "a calling socket statistic controller for the network I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException { }

}
