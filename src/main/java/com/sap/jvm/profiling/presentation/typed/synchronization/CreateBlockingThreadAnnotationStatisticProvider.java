/*
 * Holds one annotation slot number as its only state, set at construction either directly or by
 * reading one int32 from a ResourceReader. Write emits that same int32, equals compares the slot,
 * and hashCode returns it, so serialized form, equality and hash all agree.
 */
package com.sap.jvm.profiling.presentation.typed.synchronization;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.AnnotationAssociated;

import java.io.IOException;

public final class CreateBlockingThreadAnnotationStatisticProvider implements
		ResourceNameElement, AnnotationAssociated {

	private static final String TAG = "create blocking thread annotation statistic provider";

	public String getTag() {
		return TAG;
	}

	private final int annotationSlot;

	public CreateBlockingThreadAnnotationStatisticProvider(
			final int annotationSlot) {
		this.annotationSlot = annotationSlot;
	}

	/**
	 * Must read exactly what write emits, one readInt32, or later reads from the same reader would
	 * be misaligned.
	 */
	public CreateBlockingThreadAnnotationStatisticProvider(
			final ResourceReader reader) throws IOException {
		this.annotationSlot = reader.readInt32();
	}

	@Override
	public boolean equals(final Object arg) {
		return ((arg instanceof CreateBlockingThreadAnnotationStatisticProvider)
				&& (((CreateBlockingThreadAnnotationStatisticProvider) arg).annotationSlot == this.annotationSlot));
	}

	@Override
	public int hashCode() {
		return this.annotationSlot;
	}

	@Override
	public String toString() {
		// Omits the slot, so instances for different slots print the same.
		return "blocking thread annotation statistic provider for the synchronization trace";
	}

	public void write(final ResourceWriter writer) throws IOException {
		writer.writeInt32(this.annotationSlot);
	}

	public int getAnnotationSlot() {
		return this.annotationSlot;
	}
}
