/*
 * Element identified only by its type: it has no state, writes nothing, reads nothing, and all
 * instances compare equal.
 */
package com.sap.jvm.profiling.controller.impl.model.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateMethodParameterStatisticController implements ResourceNameElement {
	
	private static final String TAG = "create method parameter statistic controller for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}

	public CreateMethodParameterStatisticController() {
	}
	
	/**
	 * Consumes no bytes from the reader, keeping it aligned with the empty write.
	 */
	public CreateMethodParameterStatisticController(ResourceReader reader) throws IOException {
		
	}
	
	public boolean equals(Object obj) {
		return obj instanceof CreateMethodParameterStatisticController;
	}

	/**
	 * Derived from the fixed toString string, so all instances share one hash, consistent with the
	 * type-only equals.
	 */
	public int hashCode() {
		return this.toString().hashCode();
	}

	
	public String toString() {
		return "a method parameter statistic controller for the performance hotspot trace";
	}

	public void write(ResourceWriter writer) throws IOException {
	}
}
