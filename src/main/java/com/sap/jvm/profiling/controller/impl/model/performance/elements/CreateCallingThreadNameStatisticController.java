/*
 * Stateless marker element: it carries no payload, serializes to zero bytes, deserializes without
 * reading, and all instances compare equal.
 */
package com.sap.jvm.profiling.controller.impl.model.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingThreadNameStatisticController implements ResourceNameElement {
	
	private static final String TAG = "create calling thread name statistic controller for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}

	public CreateCallingThreadNameStatisticController() {
	}
	
	/**
	 * Consumes nothing from the reader, the mirror of write.
	 */
	public CreateCallingThreadNameStatisticController(ResourceReader reader) throws IOException {
		
	}
	
	public boolean equals(Object obj) {
		return obj instanceof CreateCallingThreadNameStatisticController;
	}

	/**
	 * Every instance hashes the same fixed toString string; changing that text changes the hash
	 * value but not the tag returned by getTag.
	 */
	public int hashCode() {
		return this.toString().hashCode();
	}
	
	public String toString() {
		return "a calling thread name statistic controller for the performance hotspot trace";
	}

	public void write(ResourceWriter writer) throws IOException {
	}
}
