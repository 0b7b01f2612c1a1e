/*
 * Stateless resource name element that marks a called thread name statistic controller for the
 * network I/O trace. It holds no fields, so the reader constructor reads nothing and write writes
 * nothing. Every instance equals every other, and the hash is taken from the fixed toString text,
 * so equal instances always hash alike.
 */
package com.sap.jvm.profiling.controller.impl.model.net.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCalledThreadNameStatisticController implements ResourceNameElement {
	
	private static final String TAG = "create called thread name statistic controller for the network io trace";

	public String getTag() {
		return TAG;
	}

	public CreateCalledThreadNameStatisticController() {}
	public CreateCalledThreadNameStatisticController(final ResourceReader reader) throws IOException {}
	
	@Override
	public boolean equals(final Object obj) {
		return (obj instanceof CreateCalledThreadNameStatisticController);
	}
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return "a called thread name statistic controller for the network I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException { }

}
