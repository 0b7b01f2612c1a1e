/*
 * Represents a parameterless request to create a blocking called method statistic controller for
 * the synchronization trace. Its serialized form is empty, because write emits nothing and the
 * reader constructor reads nothing, and both must change together if state is added. Equality and
 * hashing depend only on the class and a fixed string.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * This class is used for creating a result model element of type
 * BlockingCalledMethodStatisticController.
 */
public final class CreateBlockingCalledMethodStatisticController implements ResourceNameElement{

	private static final String TAG = "create blocking called method statistic controller for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * constructor
	 */
	public CreateBlockingCalledMethodStatisticController() {
	}

	/**
	 * constructor
	 */
	public CreateBlockingCalledMethodStatisticController(final ResourceReader stream)
			throws IOException {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(final Object obj) {
		// Any object of this class is equal to any other, since there is nothing else to compare.
		// Null fails instanceof and yields false.
		if (!(obj instanceof CreateBlockingCalledMethodStatisticController))
			return false;
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// Every instance hashes the same constant text, giving one shared hash value.
		return this.toString().hashCode();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return "a blocking called method statistic controller for the synchronization trace";
	}

	/**
	 * {@inheritDoc}
	 */
	public void write(final ResourceWriter stream) throws IOException {
	}
}
