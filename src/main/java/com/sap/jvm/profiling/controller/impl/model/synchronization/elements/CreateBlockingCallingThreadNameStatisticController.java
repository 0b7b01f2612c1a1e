/*
 * Holds no fields, so the request it names has no parameters. The reader constructor consumes no
 * bytes, and write produces none.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockingCallingThreadNameStatisticController implements ResourceNameElement {
	
	static private final String TAG = "create blocking calling thread name statistic controller for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	public CreateBlockingCallingThreadNameStatisticController() {
	}


	public CreateBlockingCallingThreadNameStatisticController(ResourceReader reader) throws IOException {
	}
	
	
	/**
	 * Equality is a pure type check, so every instance matches every other and null does not.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateBlockingCallingThreadNameStatisticController;
	}

	
	/**
	 * Derives the hash from the fixed description string, so all instances hash alike, consistent
	 * with equals.
	 */
	@Override
	public int hashCode() {
		return toString().hashCode ();
	}


	@Override
	public String toString() {
		return "a blocking calling thread name statistic controller for the synchronization trace";
	}


	public void write(ResourceWriter writer) throws IOException {
	}
	
}
