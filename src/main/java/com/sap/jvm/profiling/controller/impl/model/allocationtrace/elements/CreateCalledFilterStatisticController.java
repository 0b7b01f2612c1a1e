/*
 * Name element for a called filter statistic controller of the allocation trace that carries an
 * array of method filters. The ElementWithMethodFilters superclass holds and serialises that
 * array, and this class adds its own tag, equality check, hash and description on top.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.elements.ElementWithMethodFilters;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CreateCalledFilterStatisticController extends ElementWithMethodFilters implements ResourceNameElement {

	private final static String	TAG	= "create called filter statistic controller for the allocation trace";

	public String getTag() {
		return TAG;
	}


	public CreateCalledFilterStatisticController(MethodFilter[] filters) {
		super(filters);
	}


	/**
	 * Reading is left to the superclass constructor, which matches write, since write leaves the
	 * output to writeFilters.
	 */
	public CreateCalledFilterStatisticController(ResourceReader reader) throws IOException {
		super(reader);
	}


	/**
	 * An object of any other class is never equal, even if it holds the same filters; for objects
	 * of this class the superclass comparison decides.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof CreateCalledFilterStatisticController) {
			return super.equals(obj);
		} else {
			return false;
		}
	}


	/**
	 * XORing a fixed constant with the superclass hash separates this element from other filter
	 * elements built from the same filters.
	 */
	public int hashCode() {
		return 0x23346266 ^ super.hashCode();
	}


	/**
	 * The text gives the filter count and then the filters as rendered by getFiltersAsString.
	 */
	public String toString() {
		return "the called filter statistic controller  for the allocation trace containing the following "
		       + getFilters().length + " filters:" + getFiltersAsString(true);
	}


	public void write(ResourceWriter writer) throws IOException {
		writeFilters(writer);
	}
}
