/*
 * Requests a tree built from the called side of the allocation trace, restricted to contexts
 * accepted by its method filters. Filter storage, reading and writing live in
 * ElementWithMethodFilters; this class supplies the tag, a class-checked equals, a hash salted
 * with its own constant and a text form.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.elements.ElementWithMethodFilters;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Creates a tree using the called parameter, using only the filtered contexts.
 */
public final class CreateCalledFilterTree extends ElementWithMethodFilters implements ResourceNameElement {

    /** 
	 * tag for this class
	 */
	private final static String TAG = "create called filter tree for the allocation trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * Constructor.
	 * 
	 * @param filters
	 *            The filter to be used
	 */
	public CreateCalledFilterTree(final MethodFilter[] filters) {
		super(filters);
	}

	/**
	 * Delegates decoding to the superclass, which has to read what writeFilters emits in write.
	 */
	public CreateCalledFilterTree(final ResourceReader reader) throws IOException {
        super(reader);
    }

    @Override
	public boolean equals(final Object obj) {
		boolean isEqual = false;
		if (obj instanceof CreateCalledFilterTree) {
			isEqual = super.equals(obj);
		}
		return isEqual;
	}

	@Override
	public int hashCode() {
		return 0x23346267 ^ super.hashCode();
	}

	@Override
	public String toString() {
        // With three filters, the text reads 'containing the following 3 filters:' followed by the
        // rendering from getFiltersAsString(true).
        return "the called filter tree  for the allocation trace containing the following " + this.getFilters().length + " filters:"
                + this.getFiltersAsString(true);
	}

    public void write(ResourceWriter writer) throws IOException {
        writeFilters(writer);
    }

}
