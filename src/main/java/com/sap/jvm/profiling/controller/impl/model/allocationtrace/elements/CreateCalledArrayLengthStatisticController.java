/*
 * Marks a called array length statistic controller of the allocation trace inside a resource name.
 * It has no fields, so instances differ only in identity and are treated as equal.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCalledArrayLengthStatisticController implements ResourceNameElement {

	private final static String	TAG	= "create called array length statistic controller for the allocation trace";

	public String getTag() {
		return TAG;
	}


	public CreateCalledArrayLengthStatisticController() {
	}


	/**
	 * Reads no data, in step with write, which writes none.
	 */
	public CreateCalledArrayLengthStatisticController(ResourceReader reader) throws IOException {
	}


	public boolean equals(Object obj) {
		return obj instanceof CreateCalledArrayLengthStatisticController;
	}


	/**
	 * Every instance has the same toString text, so all hash to one value, which keeps this
	 * consistent with equals.
	 */
	public int hashCode() {
		return toString().hashCode();
	}


	public String toString() {
		return "a called array length statistic controller for the allocation trace";
	}


	public void write(ResourceWriter writer) throws IOException {
	}
}
