/*
 * Represents a parameterless request to create a blocking called thread id statistic controller
 * for the synchronization trace. Serialization is empty: write puts nothing on the stream and the
 * reader constructor takes nothing off it, and both must change together if a field is added. All
 * instances are equal and share a single hash.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * This class is used for creating a result model element of type
 * BlockingCalledThreadIdStatisticController.
 */
public final class CreateBlockingCalledThreadIdStatisticController implements ResourceNameElement{

	private static final String TAG = "create blocking called thread id statistic controller for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * constructor
	 */
	public CreateBlockingCalledThreadIdStatisticController() {
	}

	/**
	 * constructor
	 */
	public CreateBlockingCalledThreadIdStatisticController(final ResourceReader stream) throws IOException {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(final Object obj) {
		// Only the type is compared, because there are no fields. Null fails instanceof and
		// returns false.
		if (!(obj instanceof CreateBlockingCalledThreadIdStatisticController))
			return false;
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// Hashing the fixed toString text yields the same value for every instance, matching
		// equals.
		return this.toString().hashCode();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return "a blocking called thread id statistic controller for the synchronization trace";
	}

	/**
	 * {@inheritDoc}
	 */
	public void write(ResourceWriter stream) throws IOException {
	}
}
