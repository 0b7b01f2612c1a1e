/*
 * Represents a request to create a blocked thread annotation statistic controller, parameterized
 * by a single int annotation slot. The slot is the whole state. Write stores it as a 32-bit int
 * and the stream constructor reads it back from the same position, so the two must change
 * together. Equality and hashing look only at the slot.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * This class is used for creating a result model element of type
 * BlockedThreadAnnotationStatisticController.
 */
public final class CreateBlockedThreadAnnotationStatisticController implements ResourceNameElement{

	private static final String TAG = "create blocked thread annotation statistic controller";

	public String getTag() {
		return TAG;
	}

	/**
	 * Fixed at construction. No range check is made, so any int value, including a negative one,
	 * is kept as given.
	 */
	private final int annotationSlot;

	/**
	 * constructor
	 */
	public CreateBlockedThreadAnnotationStatisticController(
			int annotationSlot) {
		this.annotationSlot = annotationSlot;
	}

	/**
	 * constructor
	 */
	public CreateBlockedThreadAnnotationStatisticController(final ResourceReader stream) throws IOException {
		// Consumes exactly the one 32-bit value that write produces, keeping reader and writer in
		// step.
		this.annotationSlot = stream.readInt32();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof CreateBlockedThreadAnnotationStatisticController))
			return false;
		final CreateBlockedThreadAnnotationStatisticController tmp = (CreateBlockedThreadAnnotationStatisticController) obj;
		// Two requests are equal only when their slots match; for example, slot 2 and slot 5 are
		// not equal.
		if (!(tmp.annotationSlot == this.annotationSlot)) return false;
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// The slot itself serves as the hash, so slot 3 hashes to 3, and equal slots always give
		// equal hashes.
		return this.annotationSlot;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return "a blocked thread annotation statistic controller";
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
