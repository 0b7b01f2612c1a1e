/*
 * Tagged, serializable element for creating a filtered blocked-called tree of the synchronization
 * trace, with no state beyond the method filter list kept by its base class. It is built from a
 * filter array or read back from a resource reader, and write stores only those filters, so
 * reading and writing must keep the same layout.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.elements.ElementWithMethodFilters;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * The create trace controller is responsible to create a filtered tree structure for the synchronization trace
 * recording. Needs a list of filters.
 *
 */
public final class CreateBlockedCalledFilterTreeController extends ElementWithMethodFilters implements
		ResourceNameElement {

	private static final String TAG = "create blocked called filter tree controller for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	public CreateBlockedCalledFilterTreeController(MethodFilter[] pFilters) {
		super(pFilters);
	}

	public CreateBlockedCalledFilterTreeController(ResourceReader reader) throws IOException {
		super(reader);
	}

	@Override
	public boolean equals(Object obj) {
		// Only another instance of this class can be equal; the filter comparison itself is left
		// to the base class.
		if (obj instanceof CreateBlockedCalledFilterTreeController) {
			return super.equals(obj);
		}
		return false;
	}
	@Override
	public String toString() {
		// With three filters the text ends in "containing the following 3 filters:" followed by
		// the result of getFiltersAsString(true).
		return "the blocked called filter tree controller for the synchronization trace containing the following " + this.getFilters().length + " filters" + ":"
				+ this.getFiltersAsString(true);
	}
	
	public void write(ResourceWriter writer) throws IOException {
		this.writeFilters(writer);
	}

}
