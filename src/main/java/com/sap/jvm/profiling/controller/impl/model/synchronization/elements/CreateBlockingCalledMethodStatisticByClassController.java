/*
 * Represents a parameterless request to create a blocking called method statistic by class
 * controller for the synchronization trace. It has no state, so write emits nothing and the stream
 * constructor reads nothing, and the two must stay matched. Equality depends only on the
 * instanceof test, and hashing uses a constant string.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * This class is used for creating a result model element of type
 * BlockingCalledMethodStatisticByClassController.
 */
public class CreateBlockingCalledMethodStatisticByClassController implements ResourceNameElement{

	private static final String TAG = "create blocking called method statistic by class controller for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * constructor
	 */
	public CreateBlockingCalledMethodStatisticByClassController() {
	}

	/**
	 * constructor
	 */
	public CreateBlockingCalledMethodStatisticByClassController(final ResourceReader stream) throws IOException {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(final Object obj) {
		// instanceof also accepts subclasses, because this class is not declared final, and any
		// accepted object counts as equal since there are no fields.
		if (!(obj instanceof CreateBlockingCalledMethodStatisticByClassController))
			return false;
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// The hash is the same for every instance because it comes from the fixed toString text.
		return this.toString().hashCode();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return "a blocking called method statistic by class controller for the synchronization trace";
	}

	/**
	 * {@inheritDoc}
	 */
	public void write(ResourceWriter stream) throws IOException {
	}
}
