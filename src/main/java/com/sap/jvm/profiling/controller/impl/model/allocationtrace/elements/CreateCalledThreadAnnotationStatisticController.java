/*
 * Name element for a called thread annotation statistic controller that carries one int, the
 * annotation slot. Equality, hash and serialised form all depend only on that slot.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCalledThreadAnnotationStatisticController implements ResourceNameElement {

	private final static String	TAG	= "create called thread annotation statistic controller for the allocation trace";

	public String getTag() {
		return TAG;
	}
	/**
	 * Set once in a constructor and never changed; it is read from and written to the stream as
	 * one 32-bit int.
	 */
	private final int	annotationSlot;


	public CreateCalledThreadAnnotationStatisticController(int annotationSlot) {
		this.annotationSlot = annotationSlot;
	}


	/**
	 * Must read exactly what write emits, which is one 32-bit int holding the slot.
	 */
	public CreateCalledThreadAnnotationStatisticController(ResourceReader reader) throws IOException {
		this.annotationSlot = reader.readInt32();
	}


	public boolean equals(Object obj) {
		if (!(obj instanceof CreateCalledThreadAnnotationStatisticController)) {
			return false;
		}
		// Only the slot is compared, so two elements with slot 2 are equal, and elements with
		// slots 2 and 5 are not.
		CreateCalledThreadAnnotationStatisticController tmp = (CreateCalledThreadAnnotationStatisticController) obj;
		return tmp.annotationSlot == this.annotationSlot;
	}


	/**
	 * The slot itself serves as the hash, which fits equals because equals compares only the slot;
	 * slot 3 hashes to 3.
	 */
	public int hashCode() {
		return this.annotationSlot;
	}


	public String toString() {
		return "a called thread annotation statistic controller for the allocation trace";
	}


	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt32(this.annotationSlot);
	}


	public int getAnnotationSlot() {
		return this.annotationSlot;
	}
}
