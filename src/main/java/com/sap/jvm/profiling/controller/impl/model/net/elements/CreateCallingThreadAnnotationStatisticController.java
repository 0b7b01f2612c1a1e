/*
 * Identifies a calling-thread annotation statistic controller for the network I/O trace by one int
 * annotation slot. That slot is the only state, the only serialized data and the sole basis of
 * equality and hashing. The reader constructor reads exactly one 32-bit int and write writes
 * exactly one, so a round trip keeps the slot.
 */
package com.sap.jvm.profiling.controller.impl.model.net.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingThreadAnnotationStatisticController implements ResourceNameElement {
	
	private static final String TAG = "create calling thread annotation statistic controller for the network I/O trace";

	public String getTag() {
		return TAG;
	}
	/**
	 * Final and assigned by either constructor, so the hash stays fixed for the life of the
	 * instance.
	 */
	private final int annotationSlot;

	public CreateCallingThreadAnnotationStatisticController(final int annotationSlot) {
		this.annotationSlot = annotationSlot;
	}

	public CreateCallingThreadAnnotationStatisticController(final ResourceReader reader) throws IOException { 
		// Reads the same single int that write emits, so reading stays aligned with writing.
		annotationSlot = reader.readInt32();
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof CreateCallingThreadAnnotationStatisticController)) {
			return false; 
		}
		
		final CreateCallingThreadAnnotationStatisticController tmp = (CreateCallingThreadAnnotationStatisticController) obj;
		return (tmp.annotationSlot == this.annotationSlot);
	}
	
	@Override
	public int hashCode() {
		// Returns the slot directly, so slot 2 hashes to 2; equal slots always give equal hashes.
		return annotationSlot; 
	}
	
	@Override
	public String toString() {
		return "a calling thread annotation statistic controller for the network I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt32(annotationSlot);
	}
	
	public int getAnnotationSlot() {
		return annotationSlot; 
	}

}
