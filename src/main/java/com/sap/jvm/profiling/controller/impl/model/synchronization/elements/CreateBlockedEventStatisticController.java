/*
 * Represents a request to create a blocked event statistic controller for the synchronization
 * trace, and the request takes no parameters. With no fields, write emits nothing and the stream
 * constructor reads nothing, so if state is ever added, both must change together. All instances
 * are interchangeable.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * This class is used for creating a result model element of type
 * BlockedEventStatisticController.
 */
public final class CreateBlockedEventStatisticController implements ResourceNameElement{

	private static final String TAG = "create blocked event statistic controller for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * constructor
	 */
	public CreateBlockedEventStatisticController() {
	}

	/**
	 * constructor
	 */
	public CreateBlockedEventStatisticController(final ResourceReader stream) throws IOException {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(final Object obj) {
		// Only the type is checked, so any two instances are equal. Null fails the instanceof test
		// and yields false.
		if (!(obj instanceof CreateBlockedEventStatisticController))
			return false;
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// Hashing the fixed toString text gives every instance the same hash, which is what equals
		// needs when it treats all instances as equal.
		return this.toString().hashCode();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return "a blocked event statistic controller for the synchronization trace";
	}

	/**
	 * {@inheritDoc}
	 */
	public void write(ResourceWriter stream) throws IOException {
	}
}
