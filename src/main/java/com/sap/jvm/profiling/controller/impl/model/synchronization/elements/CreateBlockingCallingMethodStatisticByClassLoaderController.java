/*
 * Represents a request, without parameters, to create a blocking calling method statistic by class
 * loader controller for the synchronization trace. Neither serialization direction reads or writes
 * data, so the stream constructor and write must stay matched if a field is ever added. Every
 * instance is interchangeable with every other.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * This class is used for creating a result model element of type
 * BlockingCallingMethodStatisticByClassLoaderController.
 */
public final class CreateBlockingCallingMethodStatisticByClassLoaderController implements ResourceNameElement{

	private static final String TAG = "create blocking calling method statistic by class loader controller for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * constructor
	 */
	public CreateBlockingCallingMethodStatisticByClassLoaderController() {
	}

	/**
	 * constructor
	 */
	public CreateBlockingCallingMethodStatisticByClassLoaderController(final ResourceReader stream) throws IOException {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(final Object obj) {
		// Because no state exists, any instance of this class equals any other. Null fails
		// instanceof and returns false.
		if (!(obj instanceof CreateBlockingCallingMethodStatisticByClassLoaderController))
			return false;
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// Hashing the fixed description gives all instances one common hash, which agrees with
		// equals treating them as equal.
		return this.toString().hashCode();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return "a blocking calling method statistic by class loader controller for the synchronization trace";
	}

	/**
	 * {@inheritDoc}
	 */
	public void write(ResourceWriter stream) throws IOException {
	}
}
