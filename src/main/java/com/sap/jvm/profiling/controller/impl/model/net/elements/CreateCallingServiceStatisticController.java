/*
 * Stateless resource name element that marks a calling service statistic controller for the
 * network I/O trace. The reader constructor consumes nothing and write emits nothing, so its
 * serialized form is empty. Every instance equals every other, and hashCode uses the fixed
 * toString text, so all instances share one hash.
 */
package com.sap.jvm.profiling.controller.impl.model.net.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingServiceStatisticController implements ResourceNameElement {

	private static final String TAG = "create calling service statistic controller for the network I/O trace"; 

	public String getTag() {
		return TAG;
	}
	
	public CreateCallingServiceStatisticController() { }
	public CreateCallingServiceStatisticController(final ResourceReader reader) throws IOException { }

	@Override
	public boolean equals(final Object obj) {
		return (obj instanceof CreateCallingServiceStatisticController); 
	}
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return "a calling service statistic controller for the network I/O trace";
	}

	public void write(final ResourceWriter writer) throws IOException { }

}
