package com.sap.jvm.profiling.presentation.typed.net;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.AnnotationAssociated;

import java.io.IOException;

/**
 * Resource name element requesting a thread annotation statistic provider for
 * the network I/O trace, bound to one annotation slot.
 */
public final class CreateThreadAnnotationStatisticProvider implements ResourceNameElement, AnnotationAssociated {
	private static final String TAG = "create thread annotation statistic provider for the network I/O trace";

	public String getTag() {
		return TAG;
	}
	/**
	 * This is the only state. It decides equality and the hash, and it is the whole serialized
	 * form.
	 */
	private final int annotationSlot;

	/**
	 * Constructor from an annotation slot.
	 * 
	 * @param annotationSlot
	 *            the annotation slot
	 */
	public CreateThreadAnnotationStatisticProvider(int annotationSlot) {
		this.annotationSlot = annotationSlot;
	}

	/**
	 * Constructor from a {@link ResourceReader}.
	 * 
	 * @param reader
	 *            the {@link ResourceReader} used to read the resource info
	 * @throws IOException
	 *             if the {@link ResourceReader} object cannot be used
	 */
	public CreateThreadAnnotationStatisticProvider(ResourceReader reader) throws IOException {
		// Reads the single 32-bit value that write emits. The two must keep the same width and
		// order.
		annotationSlot = reader.readInt32();
	}

	@Override
	public boolean equals(Object obj) {
		// Two instances are equal only when their slots match. The toString text does not include
		// the slot.
		return obj instanceof CreateThreadAnnotationStatisticProvider
				&& ((CreateThreadAnnotationStatisticProvider) obj).annotationSlot == this.annotationSlot;
	}

	@Override
	public int hashCode() {
		// The slot serves directly as the hash, so equal slots give equal hashes.
		return annotationSlot;
	}

	@Override
	public String toString() {
		return "thread annotation statistic provider for the network io trace";
	}

	@Override
	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt32(annotationSlot);
	}

	@Override
	public int getAnnotationSlot() {
		return annotationSlot;
	}
}
