/*
 * Resource name element that names a called thread annotation statistic provider for the network
 * I/O trace for one annotation slot index. The slot alone decides equality and serves directly as
 * the hash, and it is stored as a single 32-bit int.
 */
package com.sap.jvm.profiling.presentation.typed.net;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.AnnotationAssociated;

import java.io.IOException;

final public class CreateCalledThreadAnnotationStatisticProvider implements
		ResourceNameElement, AnnotationAssociated {
	private final static String TAG = "create called thread annotation statistic provider for the network io trace";

	public String getTag() {
		return TAG;
	}
	/**
	 * Set once by either constructor and returned by getAnnotationSlot.
	 */
	final private int annotationSlot;

	public CreateCalledThreadAnnotationStatisticProvider(int annotationSlot) {
		this.annotationSlot = annotationSlot;
	}

	public CreateCalledThreadAnnotationStatisticProvider(ResourceReader reader)
			throws IOException {
		// Reads back the one int that write emits; the two must keep the same order if fields are
		// added.
		annotationSlot = reader.readInt32();
	}

	public boolean equals(Object obj) {
		return (obj instanceof CreateCalledThreadAnnotationStatisticProvider)
				&& ((CreateCalledThreadAnnotationStatisticProvider) obj).annotationSlot == annotationSlot;
	}

	public int hashCode() {
		return annotationSlot;
	}

	public String toString() {
		return "called thread annotation statistic provider for the network I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt32(annotationSlot);
	}

	public int getAnnotationSlot() {
		return annotationSlot;
	}
}
