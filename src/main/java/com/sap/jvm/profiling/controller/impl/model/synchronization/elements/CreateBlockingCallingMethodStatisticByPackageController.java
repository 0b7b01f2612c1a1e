/*
 * Represents a parameterless request to create a blocking calling method statistic by package
 * controller for the synchronization trace. Its serialized form is empty: write adds nothing and
 * the reader constructor consumes nothing. Equality, hash and text are constant for the class, so
 * all instances behave the same.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * This class is used for creating a result model element of type
 * BlockingCallingMethodStatisticByPackageController.
 */
public final class CreateBlockingCallingMethodStatisticByPackageController implements ResourceNameElement{

	private static final String TAG = "create blocking calling method statistic by package controller for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * constructor
	 */
	public CreateBlockingCallingMethodStatisticByPackageController() {
	}

	/**
	 * constructor
	 */
	public CreateBlockingCallingMethodStatisticByPackageController(final ResourceReader stream) throws IOException {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(final Object obj) {
		// The class check is the entire comparison, because there are no fields. Null or any other
		// type returns false.
		if (!(obj instanceof CreateBlockingCallingMethodStatisticByPackageController))
			return false;
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// Every instance hashes the same constant toString text, so equal objects always get equal
		// hashes.
		return this.toString().hashCode();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return "a blocking calling method statistic by package controller for the synchronization trace";
	}

	/**
	 * {@inheritDoc}
	 */
	public void write(ResourceWriter stream) throws IOException {
	}
}
