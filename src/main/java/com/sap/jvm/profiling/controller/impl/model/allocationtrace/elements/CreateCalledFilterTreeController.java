/*
 * Name element for a called filter tree controller of the allocation trace that is built from
 * method filters. The filters are stored, read and written by ElementWithMethodFilters, while this
 * class supplies the tag, an equality check limited to its own class, and a hash and text of its
 * own.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.elements.ElementWithMethodFilters;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CreateCalledFilterTreeController extends ElementWithMethodFilters implements ResourceNameElement {

	private final static String	TAG	= "create called filter tree controller for the allocation trace";

	public String getTag() {
		return TAG;
	}


	public CreateCalledFilterTreeController(MethodFilter[] filters) {
		super(filters);
	}


	/**
	 * Hands the reader to the superclass, mirroring write, which delegates to writeFilters.
	 */
	public CreateCalledFilterTreeController(ResourceReader reader) throws IOException {
		super(reader);
	}


	/**
	 * Instances of other classes are rejected before the superclass compares anything, so a filter
	 * statistic element with equal filters is never equal to this one.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof CreateCalledFilterTreeController) {
			return super.equals(obj);
		} else {
			return false;
		}
	}


	/**
	 * The constant XORed into the superclass hash gives this element a hash apart from other
	 * filter elements built from the same filters.
	 */
	public int hashCode() {
		return 0x98293666 ^ super.hashCode();
	}


	public String toString() {
		return "the called filter tree controller for the allocation trace containing the following "
		       + getFilters().length + " filters:" + getFiltersAsString(true);
	}


	public void write(ResourceWriter writer) throws IOException {
		writeFilters(writer);
	}
}
