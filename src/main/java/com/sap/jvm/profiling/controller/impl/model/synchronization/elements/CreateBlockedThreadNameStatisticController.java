/*
 * Represents a request, carrying no parameters, to create a blocked thread name statistic
 * controller. Serialization is empty in both directions, so nothing is consumed from the reader
 * and nothing is added by write. Instances are indistinguishable, and equality, hash and text are
 * all fixed.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * This class is used for creating a result model element of type
 * BlockedThreadNameStatisticController.
 */
public final class CreateBlockedThreadNameStatisticController implements ResourceNameElement{

	private static final String TAG = "create blocked thread name statistic controller";

	public String getTag() {
		return TAG;
	}

	/**
	 * constructor
	 */
	public CreateBlockedThreadNameStatisticController() {
	}

	/**
	 * constructor
	 */
	public CreateBlockedThreadNameStatisticController(final ResourceReader stream) throws IOException {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(final Object obj) {
		// No fields exist, so passing the instanceof test is enough for equality. Null returns
		// false.
		if (!(obj instanceof CreateBlockedThreadNameStatisticController))
			return false;
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// Every instance hashes the same constant string, so all instances share a single hash
		// value.
		return this.toString().hashCode();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return "a blocked thread name statistic controller";
	}

	/**
	 * {@inheritDoc}
	 */
	public void write(ResourceWriter stream) throws IOException {
	}
}
