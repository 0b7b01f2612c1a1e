/*
 * Stateless resource name element that marks a calling method statistic grouped by class loader
 * for the network I/O trace. The reader constructor reads nothing and write writes nothing, so no
 * bytes stand for this element in a serialized name. Any two instances are equal, and all share
 * the hash of the fixed toString text.
 */
package com.sap.jvm.profiling.controller.impl.model.net.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingMethodStatisticByClassLoaderController implements ResourceNameElement {
	
	private static final String TAG = "create calling method statistic by class loader controller for the network I/O trace";

	public String getTag() {
		return TAG;
	}

	public CreateCallingMethodStatisticByClassLoaderController() { }
	public CreateCallingMethodStatisticByClassLoaderController(final ResourceReader reader) throws IOException { }

	@Override
	public boolean equals(final Object obj) {
		return (obj instanceof CreateCallingMethodStatisticByClassLoaderController);
	}
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return "a calling method statistic by class loader controller for the network I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException { }

}
