/*
 * Field-less marker element: its type carries the meaning, it round-trips as zero bytes, and every
 * instance equals every other.
 */
package com.sap.jvm.profiling.controller.impl.model.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateParameterValuesStatisticController implements ResourceNameElement {
	
	private static final String TAG = "create parameter values statistic controller for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}

	public CreateParameterValuesStatisticController() {
	}
	
	/**
	 * Consumes nothing, the counterpart of write, which emits nothing.
	 */
	public CreateParameterValuesStatisticController(ResourceReader reader) throws IOException {
		
	}
	
	public boolean equals(Object obj) {
		return obj instanceof CreateParameterValuesStatisticController;
	}

	/**
	 * One hash for all instances, computed from the fixed toString text, as the type-only equals
	 * requires; the tag is independent of it.
	 */
	public int hashCode() {
		return this.toString().hashCode();
	}

	
	public String toString() {
		return "a parameter values statistic controller for the performance hotspot trace";
	}

	public void write(ResourceWriter writer) throws IOException {
	}
}
