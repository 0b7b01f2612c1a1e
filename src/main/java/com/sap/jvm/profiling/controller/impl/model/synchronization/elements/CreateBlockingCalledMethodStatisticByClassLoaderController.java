/*
 * Represents a request, without parameters, to create a blocking called method statistic by class
 * loader controller for the synchronization trace. Nothing is written or read when it is
 * serialized, so the empty stream constructor and empty write must stay symmetric. All instances
 * are equal and share one hash.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * This class is used for creating a result model element of type
 * BlockingCalledMethodStatisticByClassLoaderController.
 */
public final class CreateBlockingCalledMethodStatisticByClassLoaderController implements ResourceNameElement{

	private static final String TAG = "create blocking called method statistic by class loader controller for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * constructor
	 */
	public CreateBlockingCalledMethodStatisticByClassLoaderController() {
	}

	/**
	 * constructor
	 */
	public CreateBlockingCalledMethodStatisticByClassLoaderController(final ResourceReader stream) throws IOException {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(final Object obj) {
		// Because there is no state, belonging to the class is enough for equality. Null fails
		// instanceof and returns false.
		if (!(obj instanceof CreateBlockingCalledMethodStatisticByClassLoaderController))
			return false;
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// Hashing the constant description gives every instance one common value, which agrees
		// with equals treating them all as equal.
		return this.toString().hashCode();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return "a blocking called method statistic by class loader controller for the synchronization trace";
	}

	/**
	 * {@inheritDoc}
	 */
	public void write(ResourceWriter stream) throws IOException {
	}
}
