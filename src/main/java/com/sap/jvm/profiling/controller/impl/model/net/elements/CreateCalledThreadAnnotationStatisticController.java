/*
 * Identifies a called-thread annotation statistic controller for the network I/O trace by one int
 * annotation slot. That slot is its only state and the only data it serializes. The reader
 * constructor and write each handle exactly one 32-bit int, so a written element reads back with
 * the same slot. Equality and hash code both come from that slot alone.
 */
package com.sap.jvm.profiling.controller.impl.model.net.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCalledThreadAnnotationStatisticController implements ResourceNameElement {
	
	private static final String TAG = "create called thread annotation statistic controller for the network io trace";

	public String getTag() {
		return TAG;
	}
	/**
	 * Set once by either constructor and never changed, so an instance's hash stays stable while
	 * it sits in a hash-based collection.
	 */
	private final int annotationSlot;

	public CreateCalledThreadAnnotationStatisticController(final int annotationSlot) {
		this.annotationSlot = annotationSlot;
	}

	public CreateCalledThreadAnnotationStatisticController(final ResourceReader reader) throws IOException { 
		// Consumes exactly the one int that write emits, which leaves the stream just past this
		// element.
		annotationSlot = reader.readInt32();
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof CreateCalledThreadAnnotationStatisticController)) {
			return false; 
		}
		
		final CreateCalledThreadAnnotationStatisticController tmp = (CreateCalledThreadAnnotationStatisticController) obj;
		return (tmp.annotationSlot == this.annotationSlot);
	}
	
	@Override
	public int hashCode() {
		// The slot itself is the hash, so slot 5 hashes to 5 and equal slots always give equal
		// hashes.
		return annotationSlot; 
	}
	
	@Override
	public String toString() {
		return "a called thread annotation statistic controller for the network I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt32(annotationSlot);
	}
	
	public int getAnnotationSlot() {
		return annotationSlot; 
	}

}
