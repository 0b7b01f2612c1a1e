/*
 * Represents a request, without parameters, to create a blocking called thread name statistic
 * controller for the synchronization trace. It has no state, so write and the stream constructor
 * both handle zero bytes and must stay symmetric. Equality, hashing and the description are the
 * same for every instance.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * This class is used for creating a result model element of type
 * BlockingCalledThreadNameStatisticController.
 */
public final class CreateBlockingCalledThreadNameStatisticController implements ResourceNameElement{

	private static final String TAG = "create blocking called thread name statistic controller for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * constructor
	 */
	public CreateBlockingCalledThreadNameStatisticController() {
	}

	/**
	 * constructor
	 */
	public CreateBlockingCalledThreadNameStatisticController(final ResourceReader stream) throws IOException {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(final Object obj) {
		// With nothing to compare, belonging to the class makes two objects equal, and a null
		// argument returns false.
		if (!(obj instanceof CreateBlockingCalledThreadNameStatisticController))
			return false;
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// Every instance shares one hash, taken from the constant description, consistent with
		// equals.
		return this.toString().hashCode();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return "a blocking called thread name statistic controller for the synchronization trace";
	}

	/**
	 * {@inheritDoc}
	 */
	public void write(ResourceWriter stream) throws IOException {
	}
}
