/*
 * Names a parameterless request. There are no fields, so serialization is empty in both
 * directions: nothing is read and nothing is written.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateWaitingThreadIdStatisticController implements ResourceNameElement {
	
	static private final String TAG = "create waiting thread id statistic controller";

	public String getTag() {
		return TAG;
	}

	public CreateWaitingThreadIdStatisticController() {
	}


	public CreateWaitingThreadIdStatisticController(ResourceReader reader) throws IOException {
	}
	
	
	/**
	 * Every instance equals every other because nothing distinguishes them; null returns false.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateWaitingThreadIdStatisticController;
	}

	
	/**
	 * Hashing the fixed description string gives all instances one hash, consistent with equals.
	 */
	@Override
	public int hashCode() {
		return toString().hashCode ();
	}


	@Override
	public String toString() {
		return "a waiting thread id statistic controller";
	}


	public void write(ResourceWriter writer) throws IOException {
	}
	
}
