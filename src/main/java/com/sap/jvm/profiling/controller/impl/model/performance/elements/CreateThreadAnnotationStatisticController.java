/*
 * Element carrying one int annotation slot: it is set directly or restored from a reader via
 * readInt32, emitted by write via writeInt32, and alone decides equality and hashing.
 */
package com.sap.jvm.profiling.controller.impl.model.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateThreadAnnotationStatisticController implements ResourceNameElement {
	
	/**
	 * Only state, immutable after construction; any int, including negatives, is accepted and
	 * serialized unchanged.
	 */
	private final int annotationSlot;
	
	private static final String TAG = "create performance thread annotation statistic controller";

	public String getTag() {
		return TAG;
	}

	public CreateThreadAnnotationStatisticController(int annotationSlot) {
		this.annotationSlot = annotationSlot;
	}
	
	/**
	 * Reads exactly the one int that write emits, so both sides must keep this layout in step.
	 */
	public CreateThreadAnnotationStatisticController(ResourceReader reader) throws IOException {
		this.annotationSlot = reader.readInt32();
	}
	
	public boolean equals(Object obj) {
		if (!(obj instanceof CreateThreadAnnotationStatisticController)) {
			return false;
		}
		
		CreateThreadAnnotationStatisticController tmp = (CreateThreadAnnotationStatisticController) obj;
		return tmp.annotationSlot == this.annotationSlot;
	}

	/**
	 * Returns the slot unchanged, e.g. slot 5 hashes to 5, so elements with equal slots hash
	 * alike.
	 */
	public int hashCode() {
		return this.annotationSlot;
	}
	
	public String toString() {
		return "a performance thread annotation statistic controller";
	}

	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt32(annotationSlot);
	}

	public int getAnnotationSlot() {
		return this.annotationSlot;
	}

}
