/*
 * Names a parameterless request. Having no fields, it reads nothing when built from a reader and
 * writes nothing in write.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockingThreadNameStatisticController implements ResourceNameElement {
	
	static private final String TAG = "create blocking thread name statistic controller";

	public String getTag() {
		return TAG;
	}

	public CreateBlockingThreadNameStatisticController() {
	}


	public CreateBlockingThreadNameStatisticController(ResourceReader reader) throws IOException {
	}
	
	
	/**
	 * Equality is only a type check here, so every instance matches any other and null yields
	 * false.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateBlockingThreadNameStatisticController;
	}

	
	/**
	 * All instances hash the same constant description string, keeping hashCode in step with
	 * equals.
	 */
	@Override
	public int hashCode() {
		return toString().hashCode ();
	}


	@Override
	public String toString() {
		return "a blocking thread name statistic controller";
	}


	public void write(ResourceWriter writer) throws IOException {
	}
	
}
