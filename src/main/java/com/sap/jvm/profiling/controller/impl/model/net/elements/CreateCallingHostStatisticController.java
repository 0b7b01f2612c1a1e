/*
 * Stateless resource name element that marks a calling host statistic controller for the network
 * I/O trace. The reader constructor and write are both empty, so the element adds no bytes to a
 * serialized name. All instances are equal, and the hash of the fixed toString text keeps hashCode
 * consistent with that.
 */
package com.sap.jvm.profiling.controller.impl.model.net.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingHostStatisticController implements ResourceNameElement {

	private static final String TAG = "create calling host statistic controller for the network I/O trace";

	public String getTag() {
		return TAG;
	}
	
	public CreateCallingHostStatisticController() {}
	public CreateCallingHostStatisticController(final ResourceReader reader) throws IOException { }

	@Override
	public boolean equals(final Object obj) {
		return (obj instanceof CreateCallingHostStatisticController);
	}
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return "a calling host statistic controller for the network I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException { }

}
