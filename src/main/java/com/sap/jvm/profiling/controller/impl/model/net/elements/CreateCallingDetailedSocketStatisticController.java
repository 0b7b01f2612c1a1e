/*
 * Stateless resource name element that marks a calling detailed socket statistic controller for
 * the network I/O trace. Because there are no fields, its serialized form is empty: the reader
 * constructor consumes nothing and write emits nothing. Any two instances are equal, and each
 * hashes to the hash of the same constant toString text.
 */
package com.sap.jvm.profiling.controller.impl.model.net.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingDetailedSocketStatisticController implements ResourceNameElement {
	
	private static final String TAG = "create calling detailed socket statistic controller for the network io trace";

	public String getTag() {
		return TAG;
	}

	public CreateCallingDetailedSocketStatisticController() {}
	public CreateCallingDetailedSocketStatisticController(final ResourceReader reader) throws IOException { }
	
	@Override
	public boolean equals(final Object obj) {
		return (obj instanceof CreateCallingDetailedSocketStatisticController);
	}
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return "a calling detailed socket statistic controller for the network I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException { }

}
