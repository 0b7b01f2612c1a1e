/*
 * Represents a request to create a blocking called filter tree controller for the synchronization
 * trace, holding method filters in ElementWithMethodFilters. Reading, writing, filter equality and
 * the base hash all come from that base class. This class contributes a strict type check, its own
 * hash constant and a description that counts and lists the filters.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.elements.ElementWithMethodFilters;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * This class is used for creating a result model element of type
 * BlockingCalledFilterTreeController.
 */
public final class CreateBlockingCalledFilterTreeController extends
		ElementWithMethodFilters implements ResourceNameElement {

	private static final String TAG = "create blocking called filter tree controller for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * constructor
	 */
	public CreateBlockingCalledFilterTreeController(MethodFilter[] filters) {
		super(filters);
	}

	/**
	 * constructor
	 */
	public CreateBlockingCalledFilterTreeController(final ResourceReader stream)
			throws IOException {
		super(stream);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(final Object obj) {
		// Only an instance of this exact class reaches the base filter comparison. Any other type
		// returns false even if it holds the same filters.
		if (obj instanceof CreateBlockingCalledFilterTreeController)
			return super.equals(obj);
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// Mixing in a constant that differs from the one used by the filter statistic request
		// keeps the two classes' hashes apart when their filters match.
		return 0x23346213 ^ super.hashCode();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		// The count comes from getFilters().length, so an empty filter array yields "…containing
		// the following 0 filters:" plus whatever the base listing produces.
		return "the blocking called filter tree controller for the synchronization trace containing the following "
				+ this.getFilters().length
				+ " filters:"
				+ this.getFiltersAsString(true);
	}

	/**
	 * {@inheritDoc}
	 */
	public void write(final ResourceWriter stream) throws IOException {
		// Writes the filters in the base format, and the reader constructor relies on
		// super(stream) to read them back.
		this.writeFilters(stream);
	}
}
