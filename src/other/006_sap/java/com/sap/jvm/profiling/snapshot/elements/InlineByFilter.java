package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * An implementation of an element.
 */
public final class InlineByFilter extends ElementWithMethodFilters implements ResourceNameElement {

	/** The name tag */
	private static final String TAG = "create filter inliner";

	/**
	 * Constructs an inliner by a filter.
	 */
	public InlineByFilter() {
		this(new MethodFilter[0]);
	}

	/**
	 * Constructs an inliner by a filter
	 * 
	 * @param filters the method filters in this filter
	 */
	public InlineByFilter(MethodFilter[] filters) {
		super(filters);
	}

	/**
	 * Constructs an inliner by a filter.
	 * 
	 * @param reader the resource Reader
	 * 
	 * @throws IOException if an I/O error occurs
	 */
	public InlineByFilter(ResourceReader reader) throws IOException {
		super(reader);
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(Object obj) {
		// Both objects must be InlineByFilter; comparing the filters is left to the superclass.
		if (obj instanceof InlineByFilter) {
			return super.equals(obj);
		}
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		// This constant differs from the one in FilterMethodsByFilter, so the same filters hash
		// differently in the two kinds.
		return 0x23346273 ^ super.hashCode();
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		return "a inliner using the filter " + getFilters().length + " filters: " + getFiltersAsString(true);
	}

	/** {@inheritDoc} */
	@Override
	public void write(ResourceWriter writer) throws IOException {
		// No version header is written here. The stream holds only what writeFilters emits.
		writeFilters(writer);
	}

	/** {@inheritDoc} */
	@Override
	public String getTag() {
		return TAG;
	}
}
