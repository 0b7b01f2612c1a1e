/*
 * Represents a parameterless request to create a blocked thread id statistic controller. No data
 * goes to or comes from a stream: write is empty and the reader constructor ignores its argument,
 * so the two must be changed together if a field appears. Every instance equals every other.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * This class is used for creating a result model element of type
 * BlockedThreadIdStatisticController.
 */
public final class CreateBlockedThreadIdStatisticController implements ResourceNameElement{

	private static final String TAG = "create blocked thread id statistic controller";

	public String getTag() {
		return TAG;
	}

	/**
	 * constructor
	 */
	public CreateBlockedThreadIdStatisticController() {
	}

	/**
	 * constructor
	 */
	public CreateBlockedThreadIdStatisticController(final ResourceReader stream) throws IOException {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(final Object obj) {
		// The class is the only thing compared, so any two instances are equal and null gives
		// false.
		if (!(obj instanceof CreateBlockedThreadIdStatisticController))
			return false;
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// A hash computed from the constant toString text is identical for all instances, which
		// matches equals.
		return this.toString().hashCode();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return "a blocked thread id statistic controller";
	}

	/**
	 * {@inheritDoc}
	 */
	public void write(ResourceWriter stream) throws IOException {
	}
}
