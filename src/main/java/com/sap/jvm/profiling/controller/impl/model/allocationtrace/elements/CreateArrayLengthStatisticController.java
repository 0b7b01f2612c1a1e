/*
 * Name element with no state for an array length statistic controller of the allocation trace. It
 * serialises to no bytes, and all of its instances are equal to one another.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateArrayLengthStatisticController implements ResourceNameElement {

	private final static String	TAG	= "create array length statistic controller for the allocation trace";

	public String getTag() {
		return TAG;
	}


	public CreateArrayLengthStatisticController() {
	}


	/**
	 * Leaves the reader untouched, because write emits nothing for this element.
	 */
	public CreateArrayLengthStatisticController(ResourceReader reader) throws IOException {
	}


	public boolean equals(Object obj) {
		return obj instanceof CreateArrayLengthStatisticController;
	}


	/**
	 * The hash comes from the same fixed text on each call, so equal instances always hash alike.
	 */
	public int hashCode() {
		return toString().hashCode();
	}


	public String toString() {
		return "an array length statistic controller for the allocation trace";
	}


	public void write(ResourceWriter writer) throws IOException {
	}
}
