/*
 * Resource name element that requests a thread annotation statistic provider for the method
 * parameter trace for one annotation slot index. The slot is the only state. It decides equality
 * and the hash, and it is the single 32-bit value that is written and read back.
 */
package com.sap.jvm.profiling.presentation.typed.mpt;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.AnnotationAssociated;

import java.io.IOException;

final public class CreateThreadAnnotationStatisticProvider implements
		ResourceNameElement, AnnotationAssociated {
	private static final String TAG = "create mpt thread annotation statistic provider";

	public String getTag() {
		return TAG;
	}
	/**
	 * Set once by either constructor and exposed through getAnnotationSlot.
	 */
	final private int annotationSlot;

	public CreateThreadAnnotationStatisticProvider(int annotationSlot) {
		this.annotationSlot = annotationSlot;
	}

	public CreateThreadAnnotationStatisticProvider(ResourceReader reader)
			throws IOException {
		// Reads the same 32-bit int that write emits; any added field needs the same order in
		// both.
		annotationSlot = reader.readInt32();
	}

	public boolean equals(Object obj) {
		return (obj instanceof CreateThreadAnnotationStatisticProvider)
				&& ((CreateThreadAnnotationStatisticProvider) obj).annotationSlot == annotationSlot;
	}

	public int hashCode() {
		return annotationSlot;
	}

	public String toString() {
		return "thread annotation statistic provider for the method parameter trace";
	}

	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt32(annotationSlot);
	}

	public int getAnnotationSlot() {
		return annotationSlot;
	}
}
