/*
 * Stateless resource element whose type alone is its content: it has no fields, writes no bytes
 * and reads none back, so all instances are interchangeable.
 */
package com.sap.jvm.profiling.controller.impl.model.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingMethodStatisticByClassLoaderController implements ResourceNameElement {
	
	private static final String TAG = "create calling method statistic by class loader controller for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}

	public CreateCallingMethodStatisticByClassLoaderController() {
	}
	
	/**
	 * Reads nothing from the reader, matching write, so the stream position is left unchanged.
	 */
	public CreateCallingMethodStatisticByClassLoaderController(ResourceReader reader) throws IOException {
		
	}
	
	public boolean equals(Object obj) {
		return obj instanceof CreateCallingMethodStatisticByClassLoaderController;
	}

	/**
	 * Hashes the fixed toString text, giving one value for every instance and staying consistent
	 * with the type-only equals.
	 */
	public int hashCode() {
		return this.toString().hashCode();
	}
	
	public String toString() {
		return "a calling method statistic by class loader controller for the performance hotspot trace";
	}

	public void write(ResourceWriter writer) throws IOException {
	}
}
