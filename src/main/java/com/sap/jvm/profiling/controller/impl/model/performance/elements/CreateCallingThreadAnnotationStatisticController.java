/*
 * Resource element holding a single int annotation slot: the int constructor sets it, the reader
 * constructor restores it with readInt32, and write emits it with writeInt32, so a written element
 * reads back with the same slot when reader and writer stay in step.
 */
package com.sap.jvm.profiling.controller.impl.model.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingThreadAnnotationStatisticController implements ResourceNameElement {
	
	/**
	 * Sole state, fixed at construction; no range check is applied, so any int, negatives
	 * included, is kept and serialized as is.
	 */
	private final int annotationSlot;
	
	private static final String TAG = "create calling thread annotation statistic controller for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}

	public CreateCallingThreadAnnotationStatisticController(int annotationSlot) {
		this.annotationSlot = annotationSlot;
	}
	
	/**
	 * Consumes exactly the four-byte int that write produces.
	 */
	public CreateCallingThreadAnnotationStatisticController(ResourceReader reader) throws IOException {
		annotationSlot = reader.readInt32();
	}
	
	public boolean equals(Object obj) {
		if (!(obj instanceof CreateCallingThreadAnnotationStatisticController))
			return false;
		
		CreateCallingThreadAnnotationStatisticController tmp = (CreateCallingThreadAnnotationStatisticController) obj;
		return tmp.annotationSlot == this.annotationSlot;
	}

	/**
	 * The slot itself is the hash, e.g. slot 3 hashes to 3, so equal slots hash equally.
	 */
	public int hashCode() {
		return annotationSlot;
	}
	
	public String toString() {
		return "a calling thread annotation statistic controller for the performance hotspot trace";
	}

	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt32(annotationSlot);
	}

	public int getAnnotationSlot() {
		return annotationSlot;
	}
}
