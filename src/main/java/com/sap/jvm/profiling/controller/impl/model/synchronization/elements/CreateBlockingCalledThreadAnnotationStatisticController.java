/*
 * Represents a request to create a blocking called thread annotation statistic controller for the
 * synchronization trace, parameterized by one int annotation slot. Write stores the slot as a
 * 32-bit int and the stream constructor reads that single value back, so the two must stay in the
 * same order and width. Equality and hashing use only the slot, and toString leaves it out.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * This class is used for creating a result model element of type
 * BlockingCalledThreadAnnotationStatisticController.
 */
public final class CreateBlockingCalledThreadAnnotationStatisticController implements ResourceNameElement{

	private static final String TAG = "create blocking called thread annotation statistic controller for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * Set once in either constructor. Any int is accepted without validation, including zero and
	 * negative values.
	 */
	private final int annotationSlot;

	/**
	 * constructor
	 */
	public CreateBlockingCalledThreadAnnotationStatisticController(
			int annotationSlot) {
		this.annotationSlot = annotationSlot;
	}

	/**
	 * constructor
	 */
	public CreateBlockingCalledThreadAnnotationStatisticController(final ResourceReader stream) throws IOException {
		// Reads the single 32-bit value that write emits. Changing the width or adding fields on
		// one side would misalign every later read from the stream.
		this.annotationSlot = stream.readInt32();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof CreateBlockingCalledThreadAnnotationStatisticController))
			return false;
		final CreateBlockingCalledThreadAnnotationStatisticController tmp = (CreateBlockingCalledThreadAnnotationStatisticController) obj;
		// Requests with different slots, such as 1 and 4, are unequal, while the same slot makes
		// two instances equal.
		if (!(tmp.annotationSlot == this.annotationSlot)) return false;
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// The slot is used directly as the hash, so slot 7 hashes to 7, which keeps hash and
		// equals consistent.
		return this.annotationSlot;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return "a blocking called thread annotation statistic controller for the synchronization trace";
	}

	/**
	 * {@inheritDoc}
	 */
	public void write(ResourceWriter stream) throws IOException {
		stream.writeInt32(this.annotationSlot);
	}

	/**
	 * getter
	 */
	public int getAnnotationSlot() {
		return this.annotationSlot;
	}
}
