/*
 * Stateless resource name element that marks a calling method tree controller for the network I/O
 * trace. It has no fields, so it reads nothing from the reader and writes nothing to the writer.
 * Every instance equals every other, and the hash comes from the constant toString text, so equal
 * instances hash alike.
 */
package com.sap.jvm.profiling.controller.impl.model.net.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingMethodTreeController implements ResourceNameElement {
	
	private static final String TAG = "create calling method tree controller for the network io trace";

	public String getTag() {
		return TAG;
	}

	public CreateCallingMethodTreeController() { }
	public CreateCallingMethodTreeController(final ResourceReader reader) throws IOException { }

	@Override
	public boolean equals(final Object obj) {
		return (obj instanceof CreateCallingMethodTreeController);
	}
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return "a calling method tree controller for the network I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException { }

}
