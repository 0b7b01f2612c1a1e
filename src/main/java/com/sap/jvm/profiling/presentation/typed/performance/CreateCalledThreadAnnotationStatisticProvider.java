package com.sap.jvm.profiling.presentation.typed.performance;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Resource name element requesting a called thread annotation statistic
 * provider for the performance hotspot trace, bound to one annotation slot.
 */
public final class CreateCalledThreadAnnotationStatisticProvider implements ResourceNameElement {
	private static final String TAG = "create called thread annotation statistic provider for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}
	/**
	 * This is the only state. It drives equality and the hash, and it is the entire serialized
	 * form.
	 */
	private final int annotationSlot;

	/**
	 * Constructor from an annotation slot.
	 * 
	 * @param annotationSlot
	 *            the annotation slot
	 */
	public CreateCalledThreadAnnotationStatisticProvider(int annotationSlot) {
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
	public CreateCalledThreadAnnotationStatisticProvider(ResourceReader reader) throws IOException {
		// Reads the one 32-bit value that write emits. Width and order must stay the same on both
		// sides.
		annotationSlot = reader.readInt32();
	}

	@Override
	public boolean equals(Object obj) {
		// Equal only when the slots match. The toString text does not include the slot.
		return obj instanceof CreateCalledThreadAnnotationStatisticProvider
				&& ((CreateCalledThreadAnnotationStatisticProvider) obj).annotationSlot == this.annotationSlot;
	}

	@Override
	public int hashCode() {
		// The slot itself is the hash, so equal slots give equal hash codes.
		return annotationSlot;
	}

	@Override
	public String toString() {
		return "called thread annotation statistic provider for the performance hotspot trace";
	}

	@Override
	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt32(annotationSlot);
	}

	public int getAnnotationSlot() {
		return annotationSlot;
	}
}
