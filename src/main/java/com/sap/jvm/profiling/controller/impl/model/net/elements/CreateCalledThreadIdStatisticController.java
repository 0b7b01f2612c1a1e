/*
 * Stateless resource name element that marks a called thread id statistic controller for the
 * network I/O trace. The reader constructor consumes nothing and write emits nothing, so the
 * element's serialized form is empty. Every instance equals every other one, and the hash comes
 * from the constant toString text, which keeps it consistent with equals.
 */
package com.sap.jvm.profiling.controller.impl.model.net.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCalledThreadIdStatisticController implements ResourceNameElement {
	
	private static final String TAG = "create called thread id statistic controller for the network io trace";

	public String getTag() {
		return TAG;
	}

	public CreateCalledThreadIdStatisticController() {}
	public CreateCalledThreadIdStatisticController(final ResourceReader reader) throws IOException { }
	
	@Override
	public boolean equals(final Object obj) {
		return (obj instanceof CreateCalledThreadIdStatisticController);
	}
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return "a called thread id statistic controller for the network I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException { }

}
