/*
 * Represents a request, taking no parameters, to create a blocking called method statistic by
 * package tree controller for the synchronization trace. Neither write nor the stream constructor
 * touches the stream, so its empty serialized form keeps both sides aligned. Every instance equals
 * every other and shares the same hash.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * This class is used for creating a result model element of type
 * BlockingCalledMethodStatisticByPackageTreeController.
 */
public final class CreateBlockingCalledMethodStatisticByPackageTreeController implements ResourceNameElement{

	private static final String TAG = "create blocking called method statistic by package tree controller for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * constructor
	 */
	public CreateBlockingCalledMethodStatisticByPackageTreeController() {
	}

	/**
	 * constructor
	 */
	public CreateBlockingCalledMethodStatisticByPackageTreeController(final ResourceReader stream) throws IOException {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(final Object obj) {
		// The instanceof test is the whole comparison, because the class carries no state. A null
		// argument gives false.
		if (!(obj instanceof CreateBlockingCalledMethodStatisticByPackageTreeController))
			return false;
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// Derived from the fixed description string, so all instances produce the same hash,
		// consistent with equals.
		return this.toString().hashCode();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return "a blocking called method statistic by package tree controller for the synchronization trace";
	}

	/**
	 * {@inheritDoc}
	 */
	public void write(ResourceWriter stream) throws IOException {
	}
}
