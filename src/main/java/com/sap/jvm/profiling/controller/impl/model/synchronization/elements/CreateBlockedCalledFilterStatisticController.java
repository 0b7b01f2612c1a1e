/*
 * Tagged, serializable element for creating a filtered blocked-called statistic of the
 * synchronization trace. Its only state is the method filter list kept by its base class.
 * Instances are built either from a filter array or from a resource reader, and write emits just
 * those filters, so the reader constructor and write must stay mirror images.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.elements.ElementWithMethodFilters;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * The create trace controller is responsible to create a filtered statistic structure for the synchronization trace
 * recording. Needs a list of filters.
 *
 */
public final class CreateBlockedCalledFilterStatisticController extends ElementWithMethodFilters implements
		ResourceNameElement {

	private static final String TAG = "create blocked called filter statistic controller for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	public CreateBlockedCalledFilterStatisticController(MethodFilter[] pFilters) {
		super(pFilters);
	}

	public CreateBlockedCalledFilterStatisticController(ResourceReader reader) throws IOException {
		super(reader);
	}

	@Override
	public boolean equals(Object obj) {
		// The type check rejects null and other element kinds before the base class compares the
		// filters.
		if (obj instanceof CreateBlockedCalledFilterStatisticController) {
			return super.equals(obj);
		}
		return false;
	}
	@Override
	public String toString() {
		// For two filters this gives the fixed prefix, the count 2, a colon, and then the text
		// from getFiltersAsString(true).
		return "the blocked called filter statistic controller for the synchronization trace containing the following " + this.getFilters().length + " filters" + ":"
				+ this.getFiltersAsString(true);
	}
	
	public void write(ResourceWriter writer) throws IOException {
		this.writeFilters(writer);
	}

}
