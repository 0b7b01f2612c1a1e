/*
 * Stateless marker element: no fields, no bytes written or read, and all instances are
 * interchangeable under equals and hashCode.
 */
package com.sap.jvm.profiling.controller.impl.model.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateMethodInvocationStatisticController implements ResourceNameElement {
	
	private static final String TAG = "create method invocation statistic controller for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}

	public CreateMethodInvocationStatisticController() {
	}
	
	/**
	 * Reads nothing, matching write, which emits no payload.
	 */
	public CreateMethodInvocationStatisticController(ResourceReader reader) throws IOException {
		
	}
	
	public boolean equals(Object obj) {
		return obj instanceof CreateMethodInvocationStatisticController;
	}

	/**
	 * Every instance returns the hash of the same toString text, keeping equal objects' hashes
	 * equal; editing that text changes the value.
	 */
	public int hashCode() {
		return this.toString().hashCode();
	}
	
	public String toString() {
		return "a method invocation statistic controller for the performance hotspot trace";
	}

	public void write(ResourceWriter writer) throws IOException {
	}
}
