package com.sap.jvm.profiling.presentation.typed.performance;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * <p>Creator of the calling thread annotation statistic provider for the performance hotspot trace.</p>
 * 
 */
public final class CreateCallingThreadAnnotationStatisticProvider implements ResourceNameElement {

	/** The string tag of this element. */
	private static final String TAG = "create calling thread annotation statistic provider for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}

	/** The annotation slot. */
	private final int annotationSlot;

	/**
	 * <p>Creates a calling thread annotation statistic provider creator from its annotation slot.</p>
	 * 
	 * @param annotationSlot The annotation slot.
	 */
	public CreateCallingThreadAnnotationStatisticProvider(final int annotationSlot) {
		// Any int is accepted here with no range check, so negative slots pass through unchanged
		// to equals, hashCode and write.
		this.annotationSlot = annotationSlot;
	}

	/**
	 * <p>Reads a calling thread annotation statistic provider creator from a resource input stream.</p>
	 * 
	 * @param resourceReader The resource input stream.
	 * @throws IOException Thrown in the case of I/O problems.
	 */
	public CreateCallingThreadAnnotationStatisticProvider(final ResourceReader resourceReader) throws IOException {
		// The slot is read as one 32-bit value, the same single value that write emits. Reading
		// and writing must stay in step, or every element read after this one is shifted.
		this.annotationSlot = resourceReader.readInt32();
	}

	/**
	 * <p>Checks for equality.</p>
	 * 
	 * @param object Another object.
	 * @return <i>True</i> if that other object is a calling thread annotation statistic provider creator with same annotation slot.
	 */
	@Override
	public boolean equals(final Object object) {
		// Creators are equal only when their slots match; instanceof also makes this false for
		// null.
		return object instanceof CreateCallingThreadAnnotationStatisticProvider && ((CreateCallingThreadAnnotationStatisticProvider) object).annotationSlot == annotationSlot;
	}

	/**
	 * <p>Returns the hash code of this calling thread annotation statistic provider creator.</p>
	 * 
	 * @return The annotation slot.
	 */
	@Override
	public int hashCode() {
		// The slot itself serves as the hash code, which stays consistent with equals because only
		// the slot is compared.
		return annotationSlot;
	}

	/**
	 * <p>Returns a pure description, without actual annotation slot.</p>
	 * 
	 * @return Pure description of this element.
	 */
	@Override
	public String toString() {
		// Instances with different slots print the same text, so this string cannot tell them
		// apart.
		return "calling thread annotation statistic provider for the performance hotspot trace";
	}

	/**
	 * <p>Writes this calling thread annotation statistic provider creator to a resource output stream.</p>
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
