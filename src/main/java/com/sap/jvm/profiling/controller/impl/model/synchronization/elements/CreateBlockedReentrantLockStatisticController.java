/*
 * Represents a request, without parameters, to create a blocked reentrant lock statistic
 * controller for the synchronization trace. Its serialized form is empty: write writes nothing and
 * the reader constructor reads nothing, which keeps the stream aligned for whatever is read next.
 * Any two instances compare equal and share one hash.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * This class is used for creating a result model element of type
 * BlockedReentrantLockStatisticController.
 */
public final class CreateBlockedReentrantLockStatisticController implements ResourceNameElement{

	private static final String TAG = "create blocked reentrant lock statistic controller for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * constructor
	 */
	public CreateBlockedReentrantLockStatisticController() {
	}

	/**
	 * constructor
	 */
	public CreateBlockedReentrantLockStatisticController(final ResourceReader stream) throws IOException {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(final Object obj) {
		// Type membership alone decides equality, because no fields exist. A null argument fails
		// instanceof and returns false.
		if (!(obj instanceof CreateBlockedReentrantLockStatisticController))
			return false;
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// All instances return the hash of the same constant string, so equal objects always get
		// equal hashes.
		return this.toString().hashCode();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return "a blocked reentrant lock statistic controller for the synchronization trace";
	}

	/**
	 * {@inheritDoc}
	 */
	public void write(ResourceWriter stream) throws IOException {
	}
}
