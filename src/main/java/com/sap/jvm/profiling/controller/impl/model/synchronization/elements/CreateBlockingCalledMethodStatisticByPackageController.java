/*
 * Represents a parameterless request to create a blocking called method statistic by package
 * controller for the synchronization trace. Serialization is empty: write adds no bytes and the
 * reader constructor consumes none. Any change that adds a field must update both. Equality, hash
 * and text are fixed for the class.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * This class is used for creating a result model element of type
 * BlockingCalledMethodStatisticByPackageController.
 */
public final class CreateBlockingCalledMethodStatisticByPackageController implements ResourceNameElement{

	private static final String TAG = "create blocking called method statistic by package controller for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * constructor
	 */
	public CreateBlockingCalledMethodStatisticByPackageController() {
	}

	/**
	 * constructor
	 */
	public CreateBlockingCalledMethodStatisticByPackageController(final ResourceReader stream) throws IOException {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(final Object obj) {
		// With no fields to compare, any instance of this class equals any other, and null returns
		// false.
		if (!(obj instanceof CreateBlockingCalledMethodStatisticByPackageController))
			return false;
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// The constant toString text hashes to one value for every instance, so equal objects
		// always hash alike.
		return this.toString().hashCode();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return "a blocking called method statistic by package controller for the synchronization trace";
	}

	/**
	 * {@inheritDoc}
	 */
	public void write(ResourceWriter stream) throws IOException {
	}
}
