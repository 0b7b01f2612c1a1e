/*
 * Represents a request, without parameters, to create a blocking called method tree controller for
 * the synchronization trace. No data crosses the stream in either direction, so the empty write
 * and the empty stream constructor stay in step. Instances are interchangeable, with fixed
 * equality, hash and text.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * This class is used for creating a result model element of type
 * BlockingCalledMethodTreeController.
 */
public final class CreateBlockingCalledMethodTreeController implements ResourceNameElement{

	private static final String TAG = "create blocking called method tree controller for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * constructor
	 */
	public CreateBlockingCalledMethodTreeController() {
	}

	/**
	 * constructor
	 */
	public CreateBlockingCalledMethodTreeController(final ResourceReader stream) throws IOException {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(final Object obj) {
		// There are no fields, so the class check alone decides equality, and null returns false.
		if (!(obj instanceof CreateBlockingCalledMethodTreeController))
			return false;
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// A constant description means every instance has the same hash, as equals requires.
		return this.toString().hashCode();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return "a blocking called method tree controller for the synchronization trace";
	}

	/**
	 * {@inheritDoc}
	 */
	public void write(ResourceWriter stream) throws IOException {
	}
}
