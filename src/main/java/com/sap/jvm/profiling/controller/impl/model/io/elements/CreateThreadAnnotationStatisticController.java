package com.sap.jvm.profiling.controller.impl.model.io.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * A resource name element for thread annotation statistic controller creation.
 */
public final class CreateThreadAnnotationStatisticController extends Object implements ResourceNameElement {
	
	private static final String TAG="create thread annotation statistic controller for the I/O trace";

	public String getTag() {
		return TAG;
	}
	private final int annotationSlot;
	
	/**
	 * Default constructor.
	 * 
	 * @param annotationSlot The thread annotation slot to use for annotating threads.
	 */
	public CreateThreadAnnotationStatisticController(final int annotationSlot) {
		super();
		// Kept as given without a range check, so any int is accepted.
		this.annotationSlot=annotationSlot;
	}

	/**
	 * Constructs this resource name element from serialized form.
	 * 
	 * @param reader The reader used for deserialization.
	 * @throws IOException If deserialization fails.
	 */
	public CreateThreadAnnotationStatisticController(final ResourceReader reader) throws IOException {
		super();
		// Reads the 32-bit value written by write, which is the entire serialized form.
		this.annotationSlot=reader.readInt32();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof CreateThreadAnnotationStatisticController)) {
			return false;
		}
		final CreateThreadAnnotationStatisticController tmp=
			(CreateThreadAnnotationStatisticController)obj;
		return tmp.annotationSlot==this.annotationSlot;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// The slot is the hash, so equal slots hash equally. The calling annotation controller
		// with the same slot gets the same hash but is never equal.
		return this.annotationSlot;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "a thread annotation statistic controller for the io trace";
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceNameElement#write(com.sap.jvm.profiling.resource.ResourceWriter)
	 */
	public void write(final ResourceWriter writer) throws IOException {
		// The serialized form is this single 32-bit int.
		writer.writeInt32(this.annotationSlot);
	}

	/**
	 * Returns the thread annotation slot used for annotating threads.
	 * 
	 * @return The thread annotation slot used for annotating threads.
	 */
	public int getAnnotationSlot() {
		return this.annotationSlot;
	}
}
