/*
 * Represents a request to create a blocking called filter statistic controller for the
 * synchronization trace, carrying the method filters held by ElementWithMethodFilters. Both
 * constructors, serialization, filter comparison and the base hash are delegated to that base
 * class. This class adds an exact type check, a class-specific hash mix and its own description.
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
 * BlockingCalledFilterStatisticController.
 */
public final class CreateBlockingCalledFilterStatisticController extends ElementWithMethodFilters implements
		ResourceNameElement {

	private static final String TAG = "create blocking called filter statistic controller for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * constructor
	 */
	public CreateBlockingCalledFilterStatisticController(
			MethodFilter[] filters) {
		super(filters);
	}

	/**
	 * constructor
	 */
	public CreateBlockingCalledFilterStatisticController(
			final ResourceReader stream) throws IOException {
		super(stream);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(final Object obj) {
		// The type check stops a filter tree request, or any other class that is not this one,
		// from being treated as equal. The filter comparison itself is left to the base class.
		if (obj instanceof CreateBlockingCalledFilterStatisticController)
			return super.equals(obj);
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// XOR with a constant specific to this class makes the hash differ from that of the filter
		// tree request holding the same filters, because that class XORs a different constant with
		// the same base value.
		return 0x29246263 ^ super.hashCode();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		// With two filters the text reads "…containing the following 2 filters:" followed by the
		// listing the base class builds.
		return "the blocking called filter statistic controller for the synchronization trace containing the following "
				+ this.getFilters().length
				+ " filters:"
				+ this.getFiltersAsString(true);
	}

	/**
	 * {@inheritDoc}
	 */
	public void write(final ResourceWriter stream) throws IOException {
		// Only the filters are written, matching the stream constructor, which passes the reader
		// straight to the base class.
		this.writeFilters(stream);
	}
}
