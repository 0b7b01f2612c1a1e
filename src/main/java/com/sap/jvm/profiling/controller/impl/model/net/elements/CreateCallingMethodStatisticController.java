/*
 * Stateless resource name element that marks a calling method statistic controller for the network
 * I/O trace. The reader constructor and write are both empty, so the element is written as zero
 * bytes. Any two instances are equal, and all of them hash to the hash of the fixed toString text.
 */
package com.sap.jvm.profiling.controller.impl.model.net.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingMethodStatisticController implements ResourceNameElement {
	
	private static final String TAG = "create calling method statistic controller for the network I/O trace";

	public String getTag() {
		return TAG;
	}

	public CreateCallingMethodStatisticController() { }
	public CreateCallingMethodStatisticController(final ResourceReader reader) throws IOException { }

	@Override
	public boolean equals(final Object obj) {
		return (obj instanceof CreateCallingMethodStatisticController);
	}
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return "a calling method statistic controller for the network I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException { }

}
