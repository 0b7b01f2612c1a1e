package com.sap.jvm.profiling.snapshot.io.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.elements.ElementWithMethodFilters;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * This resource name element creates an called filter tree for the I/O trace.
 */
public final class CreateCalledFilterTree extends ElementWithMethodFilters
		implements ResourceNameElement {
	private static final String TAG = "create called filter tree for the io trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * Creates a CreateCalledFilterTree with the given filters.
	 * 
	 * @param filters
	 *            Filters.
	 */
	public CreateCalledFilterTree(MethodFilter[] filters) {
		super(filters);
	}

	/**
	 * Creates a CreateCalledFilterTree from the given reader.
	 * 
	 * @param reader
	 *            Reader.
	 * @throws IOException
	 */
	public CreateCalledFilterTree(ResourceReader reader) throws IOException {
		// Reads the filters in the form that writeFilters produces in write. The two must stay in
		// step.
		super(reader);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof CreateCalledFilterTree) {
			// The instanceof check keeps an element of another class that holds the same filters
			// from comparing equal.
			return super.equals(obj);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// The class-specific constant keeps this hash apart from CreateCalledFilterStatistic with
		// the same filters.
		return 0x25346267 ^ super.hashCode();
	}

	@Override
	public String toString() {
		return "the called filter tree  for the I/O trace containing the following "
				+ getFilters().length
				+ " filters:"
				+ getFiltersAsString(true);
	}

	public void write(ResourceWriter writer) throws IOException {
		writeFilters(writer);
	}

}
