/*
 * Stateless resource name element that marks a network snapshot controller. Its reader constructor
 * and write are empty, so it serializes to nothing. Every instance equals every other, and all
 * instances share one hash taken from the constant toString text, so equal instances always hash
 * alike.
 */
package com.sap.jvm.profiling.controller.impl.model.net.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateNetworkSnapshotController implements ResourceNameElement {

	private static final String TAG = "network snapshot controller";

	public String getTag() {
		return TAG;
	}
	
	public CreateNetworkSnapshotController() {}
	public CreateNetworkSnapshotController(final ResourceReader reader) throws IOException { }
	
	@Override
	public boolean equals(final Object obj) {
		return (obj instanceof CreateNetworkSnapshotController); 
	}
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return "a network snapshot controller";
	}

	public void write(final ResourceWriter writer) throws IOException { }

}
