package com.sap.jvm.profiling.presentation.typed.performance;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * <p>Creator of the thread annotation statistic provider for the performance hotspot trace.</p>
 * 
 */
public final class CreateThreadAnnotationStatisticProvider implements ResourceNameElement {

	/** The string tag of this element. */
	private static final String TAG = "create performance thread annotation statistic provider";

	public String getTag() {
		return TAG;
	}

	/** The annotation slot. */
	private final int annotationSlot;

	/**
	 * <p>Creates a thread annotation statistic provider creator from its annotation slot.</p>
	 * 
	 * @param annotationSlot The annotation slot.
	 */
	public CreateThreadAnnotationStatisticProvider(final int annotationSlot) {
		// Any int is stored without a range check, so zero and negative slots are kept as given.
		this.annotationSlot = annotationSlot;
	}

	/**
	 * <p>Reads a thread annotation statistic provider creator from a resource input stream.</p>
	 * 
	 * @param resourceReader The resource input stream.
	 * @throws IOException Thrown in the case of I/O problems.
	 */
	public CreateThreadAnnotationStatisticProvider(final ResourceReader resourceReader) throws IOException {
		// Exactly one 32-bit value is read, mirroring write. The two must change together, or
		// every element read after this one is misaligned.
		this.annotationSlot = resourceReader.readInt32();
	}

	/**
	 * <p>Checks for equality.</p>
	 * 
	 * @param object Another object.
	 * @return <i>True</i> if that other object is a thread annotation statistic provider creator with same annotation slot.
	 */
	@Override
	public boolean equals(final Object object) {
		// Equality depends only on the slot; instanceof also gives false for null.
		return object instanceof CreateThreadAnnotationStatisticProvider && ((CreateThreadAnnotationStatisticProvider) object).annotationSlot == annotationSlot;
	}

	/**
	 * <p>Returns the hash code of this thread annotation statistic provider creator.</p>
	 * 
	 * @return The annotation slot.
	 */
	@Override
	public int hashCode() {
		// The slot doubles as the hash code, which agrees with equals because nothing else is
		// compared.
		return annotationSlot;
	}

	/**
	 * <p>Returns a pure description, without actual annotation slot.</p>
	 * 
	 * @return Pure description of this element.
	 */
	@Override
	public String toString() {
		// Creators with different slots produce identical text, so this string cannot be used to
		// tell them apart.
		return "thread annotation statistic provider for the performance hotspot trace";
	}

	/**
	 * <p>Writes this thread annotation statistic provider creator to a resource output stream.</p>
	 * 
	 * @param resourceWriter The resource output stream.
	 * @throws IOException Thrown in the case of I/O problems.
	 */
	public void write(final ResourceWriter resourceWriter) throws IOException {
		resourceWriter.writeInt32(this.annotationSlot);
	}

	/**
	 * <p>Returns the annotation slot.</p>
	 * 
	 * @return The annotation slot.
	 */
	public int getAnnotationSlot() {
		return annotationSlot;
	}
}
