/*
 * Name element with no state for a called method statistic by package controller of the allocation
 * trace. Every instance is equal to every other one, and serialising it produces no data.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCalledMethodStatisticByPackageController implements ResourceNameElement {

	private final static String	TAG	= "create called method statistic by package controller for the allocation trace";

	public String getTag() {
		return TAG;
	}


	public CreateCalledMethodStatisticByPackageController() {
	}


	/**
	 * The reader is not used, because write stores nothing for this element.
	 */
	public CreateCalledMethodStatisticByPackageController(ResourceReader reader) throws IOException {
	}


	public boolean equals(Object obj) {
		return obj instanceof CreateCalledMethodStatisticByPackageController;
	}


	/**
	 * Because toString is constant, this hash is the same for all instances, which agrees with
	 * equals.
	 */
	public int hashCode() {
		return toString().hashCode();
	}


	public String toString() {
		return "a called method statistic by package controller for the allocation trace";
	}


	public void write(ResourceWriter writer) throws IOException {
	}

}
