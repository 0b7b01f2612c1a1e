/*
 * Stateless resource name element that marks a calling thread id statistic controller for the
 * network I/O trace. The reader constructor reads nothing and write writes nothing, so the element
 * contributes no bytes when serialized. Every instance equals every other, and the hash of the
 * constant toString text keeps hashCode consistent with equals.
 */
package com.sap.jvm.profiling.controller.impl.model.net.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingThreadIdStatisticController implements ResourceNameElement {
	
	private static final String TAG = "create calling thread id statistic controller for the network I/O trace";

	public String getTag() {
		return TAG;
	}

	public CreateCallingThreadIdStatisticController() {}
	public CreateCallingThreadIdStatisticController(final ResourceReader reader) throws IOException { }
	
	@Override
	public boolean equals(final Object obj) {
		return (obj instanceof CreateCallingThreadIdStatisticController);
	}
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return "a calling thread id statistic controller for the network I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException { }

}
