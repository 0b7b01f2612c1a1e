/*
 * Name element with no state for a called thread id statistic controller of the allocation trace.
 * It has no fields, nothing is serialised, and any two instances are equal.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCalledThreadIdStatisticController implements ResourceNameElement {

	private final static String	TAG	= "create called thread id statistic controller for the allocation trace";

	public String getTag() {
		return TAG;
	}


	public CreateCalledThreadIdStatisticController() {
	}


	/**
	 * Leaves the reader untouched, because write emits nothing.
	 */
	public CreateCalledThreadIdStatisticController(ResourceReader reader) throws IOException {
	}


	public boolean equals(Object obj) {
		return obj instanceof CreateCalledThreadIdStatisticController;
	}


	/**
	 * Every instance produces the same toString text and therefore the same hash, which matches
	 * equals.
	 */
	public int hashCode() {
		return toString().hashCode();
	}


	public String toString() {
		return "a called thread id statistic controller for the allocation trace";
	}


	public void write(ResourceWriter writer) throws IOException {
	}
}
