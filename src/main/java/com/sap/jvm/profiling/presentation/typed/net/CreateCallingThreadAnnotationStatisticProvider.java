/*
 * Stands for the calling thread annotation statistic provider of the network I/O trace, keyed by
 * an int annotation slot that it also exposes through AnnotationAssociated. The slot alone decides
 * equality and hash and is serialized as one 32-bit integer.
 */
package com.sap.jvm.profiling.presentation.typed.net;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.AnnotationAssociated;

import java.io.IOException;

public final class CreateCallingThreadAnnotationStatisticProvider implements
		ResourceNameElement, AnnotationAssociated {
	private static final String TAG = "create calling thread annotation statistic provider for the network I/O trace";

	public String getTag() {
		return TAG;
	}

	private final int annotationSlot;

	public CreateCallingThreadAnnotationStatisticProvider(int annotationSlot) {
		this.annotationSlot = annotationSlot;
	}

	public CreateCallingThreadAnnotationStatisticProvider(ResourceReader reader)
			throws IOException {
		// Reads exactly one 32-bit int, matching the single writeInt32 in write, so a round trip
		// restores the same slot.
		this.annotationSlot = reader.readInt32();
	}

	public boolean equals(Object obj) {
		// Two providers are equal only when their slots match. For example, slots 2 and 2 are
		// equal, while 2 and 5 are not, and null yields false.
		return (obj instanceof CreateCallingThreadAnnotationStatisticProvider && ((CreateCallingThreadAnnotationStatisticProvider) obj).annotationSlot == this.annotationSlot);
	}

	public int hashCode() {
		// Uses the slot directly as the hash, so slot 3 hashes to 3. Equal slots therefore give
		// equal hashes, as equals requires.
		return this.annotationSlot;
	}

	public String toString() {
		return "calling thread annotation statistic provider for the network I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt32(annotationSlot);
	}

	public int getAnnotationSlot() {
		return this.annotationSlot;
	}
}
