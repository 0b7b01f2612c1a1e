/*
 * Name element with no state that stands for an allocation snapshot controller in a resource name.
 * Every instance equals every other one, and its serialised form holds no data.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateAllocationSnapshotController implements ResourceNameElement {

	private final static String	TAG	= "allocation snapshot controller";

	public String getTag() {
		return TAG;
	}


	public CreateAllocationSnapshotController() {
	}


	/**
	 * Reads nothing from the reader, which matches write, since write stores nothing.
	 */
	public CreateAllocationSnapshotController(ResourceReader reader) throws IOException {
	}


	public boolean equals(Object obj) {
		return obj instanceof CreateAllocationSnapshotController;
	}


	/**
	 * Hashes the fixed toString text, so all instances, which are all equal, share one hash.
	 */
	public int hashCode() {
		return toString().hashCode();
	}


	public String toString() {
		return "an allocation snapshot controller";
	}


	public void write(ResourceWriter writer) throws IOException {
	}
}
