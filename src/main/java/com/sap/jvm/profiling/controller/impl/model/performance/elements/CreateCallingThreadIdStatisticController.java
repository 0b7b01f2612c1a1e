/*
 * Field-less element whose class is its only content: write emits nothing, the reader constructor
 * consumes nothing, and every instance equals every other.
 */
package com.sap.jvm.profiling.controller.impl.model.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingThreadIdStatisticController implements ResourceNameElement {
	
	private static final String TAG = "create calling thread id statistic controller for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}

	public CreateCallingThreadIdStatisticController() {
	}
	
	/**
	 * Reads no bytes, matching the empty write, so the stream position stays put.
	 */
	public CreateCallingThreadIdStatisticController(ResourceReader reader) throws IOException {
		
	}
	
	public boolean equals(Object obj) {
		return obj instanceof CreateCallingThreadIdStatisticController;
	}

	/**
	 * Hash of the constant toString text: the same for all instances, as the type-only equals
	 * requires.
	 */
	public int hashCode() {
		return this.toString().hashCode();
	}
	
	public String toString() {
		return "a calling thread id statistic controller for the performance hotspot trace";
	}

	public void write(ResourceWriter writer) throws IOException {
	}
}
