/*
 * Stands for a request with no parameters. With no fields, the reader constructor consumes nothing
 * and write emits nothing, so the serialized body is empty.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockingThreadIdStatisticController implements ResourceNameElement {
	
	static private final String TAG = "create blocking thread id statistic controller";

	public String getTag() {
		return TAG;
	}

	public CreateBlockingThreadIdStatisticController() {
	}


	public CreateBlockingThreadIdStatisticController(ResourceReader reader) throws IOException {
	}
	
	
	/**
	 * No state separates instances, so all are equal and null is not.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateBlockingThreadIdStatisticController;
	}

	
	/**
	 * Hashes the fixed toString text, so every instance gets the same value, consistent with
	 * equals.
	 */
	@Override
	public int hashCode() {
		return toString().hashCode ();
	}


	@Override
	public String toString() {
		return "a blocking thread id statistic controller";
	}


	public void write(ResourceWriter writer) throws IOException {
	}
	
}
