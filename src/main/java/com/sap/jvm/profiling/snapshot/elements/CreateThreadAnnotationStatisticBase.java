/*
 * Holds one int annotation slot for a statistic request and moves it to and from a resource stream
 * as a single 32-bit integer. Equality and hashing depend only on the concrete class and that
 * slot.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.AnnotationAssociated;

import java.io.IOException;

public abstract class CreateThreadAnnotationStatisticBase implements ResourceNameElement,
		AnnotationAssociated {

	private final int annotationSlot;

	public CreateThreadAnnotationStatisticBase(int annotationSlot) {
		this.annotationSlot = annotationSlot;
	}

	/**
	 * Reads exactly one 32-bit integer, the same single value that write emits, so a written
	 * element reads back with the same slot.
	 */
	public CreateThreadAnnotationStatisticBase(ResourceReader resourceReader)
			throws IOException {
		annotationSlot = resourceReader.readInt32();
	}

	public int getAnnotationSlot() {
		return annotationSlot;
	}

	@Override
	public boolean equals(Object obj) {
		// Comparing getClass() instead of using instanceof keeps two different subclasses unequal
		// even when both hold slot 3, while two instances of one class with slot 3 are equal and
		// hash to 3.
		return obj!=null&&obj.getClass()==getClass()&&((CreateThreadAnnotationStatisticBase)obj).annotationSlot==annotationSlot;
	}
		
	@Override
	public int hashCode() {
		return annotationSlot;
	}
	
	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt32(annotationSlot);
	}
}
