/*
 * Stateless resource name element that marks a detailed socket statistic controller for the
 * network I/O trace. The reader constructor consumes nothing and write emits nothing, so the
 * serialized form is empty. Any two instances compare equal, and hashCode returns the hash of the
 * constant toString text for all of them.
 */
package com.sap.jvm.profiling.controller.impl.model.net.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateDetailedSocketStatisticController implements ResourceNameElement {
	
	private static final String TAG = "create detailed socket statistic controller for the network io trace";

	public String getTag() {
		return TAG;
	}

	public CreateDetailedSocketStatisticController() {}
	public CreateDetailedSocketStatisticController(final ResourceReader reader) throws IOException { }
	
	@Override
	public boolean equals(final Object obj) {
		return (obj instanceof CreateDetailedSocketStatisticController);
	}
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return "a detailed socket statistic controller for the network I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException { }

}
