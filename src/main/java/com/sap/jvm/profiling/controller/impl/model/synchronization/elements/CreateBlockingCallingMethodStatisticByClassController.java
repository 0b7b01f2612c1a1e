/*
 * Represents a parameterless request to create a blocking calling method statistic by class
 * controller for the synchronization trace. No data is serialized: the empty write and the empty
 * reader constructor keep the stream aligned, and they must change together if state is added. Any
 * two instances are equal.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * This class is used for creating a result model element of type
 * BlockingCallingMethodStatisticByClassController.
 */
public final class CreateBlockingCallingMethodStatisticByClassController implements ResourceNameElement{

	private static final String TAG = "create blocking calling method statistic by class controller for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * constructor
	 */
	public CreateBlockingCallingMethodStatisticByClassController() {
	}

	/**
	 * constructor
	 */
	public CreateBlockingCallingMethodStatisticByClassController(final ResourceReader stream) throws IOException {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(final Object obj) {
		// Equality is decided by the instanceof test alone, since there are no fields. Null gives
		// false.
		if (!(obj instanceof CreateBlockingCallingMethodStatisticByClassController))
			return false;
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// The same constant string is hashed for every instance, so all instances have one hash
		// value, as equals requires.
		return this.toString().hashCode();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return "a blocking calling method statistic by class controller for the synchronization trace";
	}

	/**
	 * {@inheritDoc}
	 */
	public void write(ResourceWriter stream) throws IOException {
	}
}
