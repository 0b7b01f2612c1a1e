/*
 * Stateless marker element: no fields, no bytes written or read, and all instances
 * interchangeable.
 */
package com.sap.jvm.profiling.controller.impl.model.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateThreadIdStatisticController implements ResourceNameElement {
	
	private static final String TAG = "create thread id statistic controller for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}

	public CreateThreadIdStatisticController() {
	}
	
	/**
	 * Consumes nothing, matching the empty write, so the stream stays aligned.
	 */
	public CreateThreadIdStatisticController(ResourceReader reader) throws IOException {
		
	}
	
	public boolean equals(Object obj) {
		return obj instanceof CreateThreadIdStatisticController;
	}

	/**
	 * Every instance hashes the same fixed toString text, consistent with equals testing only the
	 * type.
	 */
	public int hashCode() {
		return this.toString().hashCode();
	}
	
	public String toString() {
		return "a thread id statistic controller for the performance hotspot trace";
	}

	public void write(ResourceWriter writer) throws IOException {
	}
}
