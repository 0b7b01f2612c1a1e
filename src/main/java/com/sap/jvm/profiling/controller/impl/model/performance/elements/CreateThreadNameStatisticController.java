/*
 * Field-less element whose class is its whole content; it serializes to zero bytes and any two
 * instances compare equal.
 */
package com.sap.jvm.profiling.controller.impl.model.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateThreadNameStatisticController implements ResourceNameElement {
	
	private static final String TAG = "create thread name statistic controller for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}

	public CreateThreadNameStatisticController() {
	}
	
	/**
	 * Reads no bytes from the reader, the mirror of write.
	 */
	public CreateThreadNameStatisticController(ResourceReader reader) throws IOException {
		
	}
	
	public boolean equals(Object obj) {
		return obj instanceof CreateThreadNameStatisticController;
	}

	/**
	 * Shared hash from the constant toString string, as the type-only equals requires; editing
	 * that text changes the hash, not the tag.
	 */
	public int hashCode() {
		return this.toString().hashCode();
	}
	
	public String toString() {
		return "a thread name statistic controller for the performance hotspot trace";
	}

	public void write(ResourceWriter writer) throws IOException {
	}
}
