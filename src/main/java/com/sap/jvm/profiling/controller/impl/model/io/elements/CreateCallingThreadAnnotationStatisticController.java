package com.sap.jvm.profiling.controller.impl.model.io.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * A resource name element that creates a calling thread annotation statistic controller.
 */
public final class CreateCallingThreadAnnotationStatisticController extends Object implements ResourceNameElement {
	
	private static final String TAG="create calling thread annotation statistic controller for the I/O trace";

	public String getTag() {
		return TAG;
	}
	private final int annotationSlot;

	/**
	 * Default constructor.
	 * 
	 * @param annotationSlot The thread annotation slot used for annotating threads.
	 */
	public CreateCallingThreadAnnotationStatisticController(final int annotationSlot) {
		super();
		// Stored as given with no range check, so any int, negative ones included, is accepted.
		this.annotationSlot = annotationSlot;
	}

	/**
	 * Constructs this resource name element from serialized form.
	 * 
	 * @param reader The reader used for deserialization.
	 * @throws IOException If deserialization fails.
	 */
	public CreateCallingThreadAnnotationStatisticController(final ResourceReader reader) throws IOException {
		super();
		// Must read the same 32-bit value that write emits, since that value is the whole
		// serialized form.
		this.annotationSlot = reader.readInt32();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof CreateCallingThreadAnnotationStatisticController)) {
			return false;
		}
		final CreateCallingThreadAnnotationStatisticController tmp =
			(CreateCallingThreadAnnotationStatisticController)obj;
		return tmp.annotationSlot==this.annotationSlot;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// The slot itself is the hash, so equal slots give equal hashes. The non-calling
		// annotation controller with the same slot hashes alike but is never equal.
		return this.annotationSlot;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "a calling thread annotation statistic controller for the I/O trace";
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#write(com.sap.jvm.profiling.resource.ResourceWriter)
	 */
	public void write(final ResourceWriter writer) throws IOException {
		// Writes one 32-bit int and nothing else.
		writer.writeInt32(this.annotationSlot);
	}

	/**
	 * Returns the thread annotation slot used for annotating threads.
	 * 
	 * @return The annotation slot.
	 */
	public int getAnnotationSlot() {
		return this.annotationSlot;
	}
}
