/*
 * Resource name element whose only state is an annotation slot number, also exposed by
 * getAnnotationSlot. The slot round-trips through writeInt32 in write and readInt32 in the reader
 * constructor, and equality and hash depend on it alone.
 */
package com.sap.jvm.profiling.presentation.typed.synchronization;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.AnnotationAssociated;

import java.io.IOException;

public final class CreateBlockingCallingThreadAnnotationStatisticProvider
		implements ResourceNameElement, AnnotationAssociated {

	private static final String TAG = "create blocking calling thread annotation statistic provider for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	private final int annotationSlot;

	public CreateBlockingCallingThreadAnnotationStatisticProvider(
			final int annotationSlot) {
		this.annotationSlot = annotationSlot;
	}

	public CreateBlockingCallingThreadAnnotationStatisticProvider(
			final ResourceReader reader) throws IOException {
		this.annotationSlot = reader.readInt32();
	}

	@Override
	public boolean equals(final Object arg) {
		return ((arg instanceof CreateBlockingCallingThreadAnnotationStatisticProvider)
				&& (((CreateBlockingCallingThreadAnnotationStatisticProvider) arg).annotationSlot == this.annotationSlot));
	}

	/**
	 * Returns the slot directly, so slot 5 hashes to 5; equal slots always give equal hashes, as
	 * equals requires.
	 */
	@Override
	public int hashCode() {
		return this.annotationSlot;
	}

	@Override
	public String toString() {
		// The slot is not part of this text, so providers for slots 1 and 2 print identically yet
		// are unequal.
		return "blocking calling thread annotation statistic provider for the synchronization trace";
	}

	public void write(final ResourceWriter writer) throws IOException {
		writer.writeInt32(this.annotationSlot);
	}

	public int getAnnotationSlot() {
		return this.annotationSlot;
	}
}
