/*
 * Identifies a request without parameters. With no fields, the reader constructor reads nothing
 * and write emits nothing, so the serialized body is empty.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateWaitingThreadNameStatisticController implements ResourceNameElement {
	
	static private final String TAG = "create waiting thread name statistic controller";

	public String getTag() {
		return TAG;
	}

	public CreateWaitingThreadNameStatisticController() {
	}


	public CreateWaitingThreadNameStatisticController(ResourceReader reader) throws IOException {
	}
	
	
	/**
	 * A type check is all equality needs, so all instances are equal and null is rejected.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateWaitingThreadNameStatisticController;
	}

	
	/**
	 * Derives one shared hash from the constant toString text, which matches the all-equal equals.
	 */
	@Override
	public int hashCode() {
		return toString().hashCode ();
	}


	@Override
	public String toString() {
		return "a waiting thread name statistic controller";
	}


	public void write(ResourceWriter writer) throws IOException {
	}
	
}
