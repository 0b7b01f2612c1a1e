/*
 * Represents a request with no parameters. The class is stateless, so the reader constructor reads
 * no data and write writes none.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateSynchronizationSnapshotController implements ResourceNameElement {
	
	static private final String TAG = "synchronization snapshot controller";

	public String getTag() {
		return TAG;
	}

	public CreateSynchronizationSnapshotController() {
	}


	public CreateSynchronizationSnapshotController(ResourceReader reader) throws IOException {
	}
	
	
	/**
	 * Since instances carry no state, any two compare equal, and a null argument fails instanceof.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateSynchronizationSnapshotController;
	}

	
	/**
	 * The hash is taken from the constant toString text, so it is shared by all instances as
	 * equals demands.
	 */
	@Override
	public int hashCode() {
		return toString().hashCode ();
	}


	@Override
	public String toString() {
		return "a synchronization snapshot controller";
	}


	public void write(ResourceWriter writer) throws IOException {
	}
	
}
