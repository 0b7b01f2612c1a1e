/*
 * Represents a parameterless request to create a blocked monitor statistic controller for the
 * synchronization trace. Nothing is serialized: write emits no data and the stream constructor
 * consumes none, and the two must stay matched. Equality, hashing and text rest only on the class
 * and fixed strings.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * This class is used for creating a result model element of type
 * BlockedMonitorStatisticController.
 */
public final class CreateBlockedMonitorStatisticController implements ResourceNameElement{

	private static final String TAG = "create blocked monitor statistic controller for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * constructor
	 */
	public CreateBlockedMonitorStatisticController() {
	}

	/**
	 * constructor
	 */
	public CreateBlockedMonitorStatisticController(final ResourceReader stream) throws IOException {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(final Object obj) {
		// With no state to compare, any instance of this class equals any other. Null or another
		// type returns false.
		if (!(obj instanceof CreateBlockedMonitorStatisticController))
			return false;
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// Because toString is constant, every instance hashes to the same value, consistent with
		// equals.
		return this.toString().hashCode();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return "a blocked monitor statistic controller for the synchronization trace";
	}

	/**
	 * {@inheritDoc}
	 */
	public void write(ResourceWriter stream) throws IOException {
	}
}
