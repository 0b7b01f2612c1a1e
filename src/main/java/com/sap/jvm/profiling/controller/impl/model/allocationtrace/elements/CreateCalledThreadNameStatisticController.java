/*
 * Marks a called thread name statistic controller of the allocation trace within a resource name.
 * It carries no data, so any two instances compare equal and its serialised form is empty.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCalledThreadNameStatisticController implements ResourceNameElement {

	private final static String	TAG	= "create called thread name statistic controller for the allocation trace";

	public String getTag() {
		return TAG;
	}


	public CreateCalledThreadNameStatisticController() {
	}


	/**
	 * Reads no data, which pairs with the empty write.
	 */
	public CreateCalledThreadNameStatisticController(ResourceReader reader) throws IOException {
	}


	public boolean equals(Object obj) {
		return obj instanceof CreateCalledThreadNameStatisticController;
	}


	/**
	 * The fixed description gives all instances one hash, as equals requires, since it treats them
	 * all as equal.
	 */
	public int hashCode() {
		return toString().hashCode();
	}


	public String toString() {
		return "a called thread name statistic controller for the allocation trace";
	}


	public void write(ResourceWriter writer) throws IOException {
	}
}
