/*
 * Stateless resource name element that marks a calling thread name statistic controller for the
 * network I/O trace. It has no fields, so the reader constructor and write both leave the stream
 * as it is. All instances are equal, and each hashes to the hash of the same fixed toString text,
 * so equal instances agree.
 */
package com.sap.jvm.profiling.controller.impl.model.net.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingThreadNameStatisticController implements ResourceNameElement {
	
	private static final String TAG = "create calling thread name statistic controller for the network I/O trace";

	public String getTag() {
		return TAG;
	}

	public CreateCallingThreadNameStatisticController() {}
	public CreateCallingThreadNameStatisticController(final ResourceReader reader) throws IOException { }
	
	@Override
	public boolean equals(final Object obj) {
		return (obj instanceof CreateCallingThreadNameStatisticController);
	}
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return "a calling thread name statistic controller for the network I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException { }

}
